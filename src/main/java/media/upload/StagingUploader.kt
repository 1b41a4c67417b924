package media.upload

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import java.io.File
import java.io.FileNotFoundException
import com.facebook.internal.Utility

object StagingUploader {

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun createImageRequest(
        token: AccessToken?,
        imageUri: Uri,
        callback: GraphRequest.Callback?,
    ): GraphRequest {
        val uriPath: String? = imageUri.path
        if (Utility.isFileUri(imageUri) && uriPath != null) {
            return createFileRequest(token, File(uriPath), callback)
        } else if (Utility.isContentUri(imageUri)) {
            val parameters: Bundle = Bundle(1)
            parameters.putParcelable(
                "file", GraphRequest.ParcelableResourceWithMimeType(
                    imageUri, "image/png"
                )
            )
            return GraphRequest(
                token, "me/staging_resources",
                parameters, HttpMethod.POST, callback
            )
        }
        throw FacebookException("The image Uri must be either a file:// or content:// Uri")
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun createFileRequest(
        token: AccessToken?,
        file: File?,
        callback: GraphRequest.Callback?,
    ): GraphRequest {
        // Opening read-only throws FileNotFoundException when the file cannot be opened, before
        // any request is built.
        val descriptor: ParcelFileDescriptor =
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        val parameters: Bundle = Bundle(1)
        parameters.putParcelable(
            "file",
            GraphRequest.ParcelableResourceWithMimeType(descriptor, "image/png")
        )
        return GraphRequest(
            token, "me/staging_resources",
            parameters, HttpMethod.POST, callback
        )
    }
}
