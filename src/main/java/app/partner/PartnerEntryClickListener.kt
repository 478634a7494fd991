package app.partner

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import ads.PartnerAdHelper

/** Click listener of the home pages; case 14: the partner entry opens its target. */
class PartnerEntryClickListener(private val owner: Any, private val case: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (case) {
            14 -> {
                val model = ViewModelProvider(owner as Fragment, ViewModelProvider.NewInstanceFactory())
                    .get(PartnerEntryViewModel::class.java)
                model.partnerEntry.value?.let { PartnerAdHelper.onAdClicked(it) }
            }
        }
    }
}
