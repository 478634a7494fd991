package t1

import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestOptions

/** Glide options of the sound icon. */
class h_2 {
    fun l(): BaseRequestOptions<*> = RequestOptions().centerCrop()
}
