package menu;

/**
 * The reader's menu controller, kept by the reading screen.
 */
public class ReadMenuController {
}
