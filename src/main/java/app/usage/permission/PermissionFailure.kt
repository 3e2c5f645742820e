/*
 * Lists the kinds of permission failure, each able to build the Error that is thrown for it.
 */
package app.usage.permission

enum class PermissionFailure {
    PERMISSION_FAILED {
        override fun createError() = Error("Failed to get permission")
    };

    abstract fun createError(): Error
}
