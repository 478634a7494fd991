/*
 * Shows sounds in a two-column grid, with a status page for loading and error states, and swaps
 * native ads into the list as they arrive. setupRecyclerView creates the adapter, stores it in the
 * field that AdSpanSizeLookup reads, and starts the first load. observeViewModel then pushes the
 * view model's LiveData updates into the adapter and the status page. An ad slot flows from
 * adRequest to requestAd to embeddedAd, and the ad replaces the item at its index. When the
 * fragment becomes visible, it refreshes the adapter's loading state and shows two ad placements.
 */
package app.soundlist

import adloader.showAd
import adplacement.AdPlacement
import adplacement.AdPlacementSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import base.BaseViewBindingFragment
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.data.model.NativeAdItem
import com.bralerix.ui.weiget.StatusPageView
import databinding.SoundListBinding
import decoration.SpacingItemDecoration
import embeddedad.AdInfo
import soundadapter.SoundListAdapter
import soundmodel.SoundViewModel

class SoundListFragment : BaseViewBindingFragment<SoundListBinding>() {

    /**
     * Null until setupRecyclerView runs, so the observers and the span lookup reach it only
     * through safe calls. While it is null, every position spans one column.
     */
    var adapter: SoundListAdapter? = null
    val viewModel by viewModels<SoundViewModel>()

    override fun inflateBinding(inflater: LayoutInflater, parent: ViewGroup?): SoundListBinding {
        val view = inflater.inflate(R.layout.fragment_sound_list, parent, false)
        // Id of the first required child that could not be found
        var missingId = R.id.recyclerView
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recyclerView)
        if (recyclerView != null) {
            // Changed only after recyclerView is found, so if statusPage is the missing child, the
            // exception names statusPage.
            missingId = R.id.statusPage
            val statusPage = ViewBindings.findChildViewById<StatusPageView>(view, R.id.statusPage)
            if (statusPage != null) {
                return SoundListBinding(view as FrameLayout, recyclerView, statusPage)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun observeViewModel() {
        viewModel.loading.observe(viewLifecycleOwner) {
            binding.statusPage.setLoadingVisible(it)
        }
        viewModel.failed.observe(viewLifecycleOwner) { binding.statusPage.setErrorVisible(it) }
        viewModel.sounds.observe(viewLifecycleOwner) {
            adapter?.run {
                items.clear()
                items.addAll(it)
                filter = ""
                setLoadingState(false)
                notifyDataSetChanged()
            }
            // The grid stays visible only while the list has at least one entry, so an empty
            // result hides it.
            binding.recyclerView.isVisible = it.isNotEmpty()
        }
        viewModel.adRequest.observe(viewLifecycleOwner) {
            // A null request is ignored, and so is a request that arrives while the fragment has
            // no activity.
            if (it != null) {
                activity?.let { activity ->
                    viewModel.requestAd(activity, it)
                }
            }
        }
        viewModel.embeddedAd.observe(viewLifecycleOwner) {
            adapter?.run {
                val index: Int = it.first
                val ad: AdInfo = it.second
                // An index outside the current list is dropped without replacing anything, for
                // example index 10 when a reload left 8 items.
                if (index in 0..items.lastIndex) {
                    items[index] = NativeAdItem(ad)
                    notifyItemChanged(index)
                }
            }
        }
    }

    override fun setupRecyclerView() {
        val context = requireActivity()
        SoundListAdapter(context).apply {
            adapter = this
            onItemClick = SoundItemClick(this@SoundListFragment)
            onMoreClick = SoundItemMoreClick(this@SoundListFragment)
            val gridLayoutManager = GridLayoutManager(context, 2)
            gridLayoutManager.spanSizeLookup = AdSpanSizeLookup(this@SoundListFragment)
            binding.recyclerView.apply {
                layoutManager = gridLayoutManager
                addItemDecoration(SpacingItemDecoration(context))
                this.adapter = this@SoundListFragment.adapter
            }
        }
        binding.statusPage.setRetryListener {
            viewModel.loadSounds()
        }
        viewModel.loadSounds()
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            // Applies the view model's loading flag again, and a null value counts as not loading.
            adapter?.setLoadingState(viewModel.loading.value == true)
            val activity = requireActivity()
            showAd(AdPlacement, activity)
            showAd(AdPlacementSet, activity)
        }
    }

    companion object
}
