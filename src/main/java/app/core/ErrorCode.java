/*
 * Ten application status codes; AppConfig.state starts at None and initRelease moves it to Normal.
 */
package app.core;

public enum ErrorCode {
    None,
    Normal,
    SdCardErrorOfPermission,
    SdCardError,
    ResolutionError,
    SdCardSmallError,
    AppConfigError,
    DeviceConfigError,
    ServerConfigError,
    UnknownError;

    /**
     * Returns a new array of all ten constants in declaration order on each call.
     */
    public static ErrorCode[] getAll() {
        return new ErrorCode[] {None, Normal, SdCardErrorOfPermission, SdCardError, ResolutionError, SdCardSmallError, AppConfigError, DeviceConfigError, ServerConfigError, UnknownError};
    }

}
