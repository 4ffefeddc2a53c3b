package hlhj.fhp.burst

object EmptyUtil {

    /** True for null, empty or blank text. */
    fun isStringNull(str: String?): Boolean {
        return str == null || str.trim().isEmpty()
    }
}
