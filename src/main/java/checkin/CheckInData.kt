package checkin

/**
 * One day of the check-in calendar: its day number, whether it was checked in, and the coupons it
 * gives.
 */
data class CheckInData(
    val day: Int,
    val hasCheckin: Boolean,
    val coupon: Int
)
