package unnamed;

/** A screen that asks a service for something; the service's answer events name it (isFor). */
public interface RequestOwner {
}
