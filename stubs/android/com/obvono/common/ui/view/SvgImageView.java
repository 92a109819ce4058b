/* Stand-in for the maker's common library (com.obvono.common), which can't be had. */
package com.obvono.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import unnamed.DrawableUtils;

/** An image view that shows one of the app's SVG assets, in its own colours or tinted. */
public class SvgImageView extends AppCompatImageView {
    private static final int SIZE_PX = 192;

    private String svgName;
    private Integer svgColor;

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSvgName(String asset) {
        svgName = asset;
        redraw();
    }

    public void setSvgColor(int color) {
        svgColor = color;
        redraw();
    }

    public int getSvgColor() {
        return svgColor == null ? 0 : svgColor;
    }

    private void redraw() {
        if (svgName == null) {
            return;
        }
        setImageDrawable(svgColor == null
                ? DrawableUtils.loadSvg(getContext(), svgName, SIZE_PX)
                : DrawableUtils.loadSvg(getContext(), svgColor, svgName, SIZE_PX));
    }
}
