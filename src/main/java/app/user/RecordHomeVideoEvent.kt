/*
 * Records a home-page video episode view with a server-side and a local start time and a mutable
 * done flag, and all four fields take part in equality and hashing.
 */
package app.user

class RecordHomeVideoEvent(
        val videoEpisodeId: String,
        val startTime: Long,
        var isDone: Boolean,
        val startTimeLocal: Long) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RecordHomeVideoEvent) return false
        if (videoEpisodeId != other.videoEpisodeId) return false
        if (startTime != other.startTime) return false
        // isDone is mutable and part of equality, so marking an event done makes it unequal to a
        // copy taken before.
        if (isDone != other.isDone) return false
        if (startTimeLocal != other.startTimeLocal) return false
        return true
    }

    override fun hashCode(): Int {
        var result = videoEpisodeId.hashCode()
        // Long.hashCode folds the 64-bit time into an Int before mixing it in.
        result = 31 * result + startTime.hashCode()
        result = 31 * result + (if (isDone) 1 else 0)
        result = 31 * result + startTimeLocal.hashCode()
        return result
    }

    override fun toString(): String {
        return "RecordHomeVideoEvenEntity(videoEpisodeId=$videoEpisodeId, startTime=$startTime, isDone=$isDone, startTimeLocal=$startTimeLocal)"
    }
}
