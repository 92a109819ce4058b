package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Shuffles answer choices and puts them back in a kept order. */
public class AnswerOrderUtils {
    /** Puts the answers in the kept order (answer id to position); answers it does not know go last. */
    public static void applyAnswerOrder(List<Answer> answers, HashMap<Long, Integer> order) {
        answers.sort((a, b) -> Integer.compare(position(order, a), position(order, b)));
    }

    /** Shuffles the answers in place and returns their new order, answer id to position. */
    public static HashMap<Long, Integer> createAnswerOrder(List<Answer> answers) {
        List<Answer> shuffled = new ArrayList<>(answers);
        Collections.shuffle(shuffled);
        HashMap<Long, Integer> order = new HashMap<>();
        for (int i = 0; i < shuffled.size(); i++) {
            order.put(shuffled.get(i).getId(), i);
        }
        applyAnswerOrder(answers, order);
        return order;
    }

    private static int position(HashMap<Long, Integer> order, Answer answer) {
        Integer position = order.get(answer.getId());
        return position == null ? Integer.MAX_VALUE : position;
    }
}
