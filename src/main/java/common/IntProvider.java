package common;

/** Something that hands out an int value. */
public interface IntProvider {
    int getValue();
}
