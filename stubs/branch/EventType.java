package branch;

/**
 * Stands for the Branch SDK's standard event names (BRANCH_STANDARD_EVENT; the SDK is not in the
 * build): the entries the app maps its events to.
 */
public enum EventType {
    ADD_TO_CART,
    ADD_TO_WISHLIST,
    VIEW_CART,
    INITIATE_PURCHASE,
    ADD_PAYMENT_INFO,
    PURCHASE,
    SPEND_CREDITS,
    SEARCH,
    VIEW_ITEM,
    VIEW_ITEMS,
    RATE,
    SHARE,
    COMPLETE_REGISTRATION,
    COMPLETE_TUTORIAL,
    ACHIEVE_LEVEL,
    UNLOCK_ACHIEVEMENT,
    INVITE,
    LOGIN,
    RESERVE,
    SUBSCRIBE,
    START_TRIAL,
    CLICK_AD,
    VIEW_AD
}
