package adloader

import ad.PageType
import androidx.fragment.app.FragmentActivity

/** Shows the placement's ad if it is loaded, else starts loading it. */
fun showAd(placement: PageType, activity: FragmentActivity) = placement.show(activity)
