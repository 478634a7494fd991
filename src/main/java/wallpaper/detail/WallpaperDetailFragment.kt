/*
 * Shows the wallpapers of the pack held by the activity-scoped PackViewModel in a horizontal list
 * and drives one action button from WallpaperViewModel state. setupViews copies the pack into
 * WallpaperViewModel, refreshes the list, and then either marks a free pack with unlockState 3 or
 * fetches the pack in the view model's scope. observeViewModel maps the loading, failure, list and
 * button-state LiveData onto views. Live wallpaper events open the system live wallpaper picker,
 * and a RESULT_OK from it is reported back to PackViewModel under this fragment's wallpaper type
 * key.
 */
package wallpaper.detail

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import base.BaseViewBindingFragment
import com.ikeyboard.theme.galaxy.rainbow.R
import com.kk.parallax.wallpaper.ParallaxWallpaperService
import com.wallo.gwp.GravityWallpaperService
import com.wallo.videowallpaper.VideoWallpaperService
import contenttype.WallpaperType
import databinding.FragmentWallpaperDetailBinding
import decoration.SpacingItemDecoration
import util.DisplayUtils
import extensions.gone
import extensions.show
import kotlin.reflect.KClass
import kotlinx.coroutines.launch
import permission.PermissionHelper
import ralvetra.PackViewModel
import util.ClickListeners
import util.EventObserver

class WallpaperDetailFragment : BaseViewBindingFragment<ViewBinding>() {
    /**
     * Both view models are scoped to the activity, so their state outlives this fragment's view
     * and is shared with other fragments of the same activity.
     */
    private val wallpaperViewModel: WallpaperViewModel by activityViewModels()
    private val packViewModel: PackViewModel by activityViewModels()
    /**
     * Created once per fragment instance, so its items survive view recreation; onDestroyView
     * walks its positions to stop previews.
     */
    private val adapter = WallpaperPackAdapter()
    /**
     * Its key tags every report sent to PackViewModel and is used to ignore unlockingType changes
     * for this fragment's own type.
     */
    private val wallpaperType = WallpaperType.WALLPAPER

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the fragment is started; a cancelled or failed picker reports nothing.
     */
    private val wallpaperPicker =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                packViewModel.onWallpaperApplied(wallpaperType.key)
            }
        }

    /**
     * Casts the base class's _binding, so it is only valid while the view exists.
     */
    override val binding: FragmentWallpaperDetailBinding
        get() = _binding as FragmentWallpaperDetailBinding

    override fun createViewBinding(
        layoutInflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding {
        return FragmentWallpaperDetailBinding.inflate(layoutInflater, container, false)
    }

    override fun observeViewModel() {
        wallpaperViewModel.loading.observe(viewLifecycleOwner) { isLoading ->
            binding.statusView.setLoadingVisible(isLoading)
        }

        wallpaperViewModel.loadFailed.observe(viewLifecycleOwner) { isFailed ->
            binding.statusView.setErrorVisible(isFailed)
        }
        // An empty list leaves the previous items on screen, but the content group is still made
        // visible.
        wallpaperViewModel.wallpapers.observe(viewLifecycleOwner) { wallpapers ->
            binding.contentGroup.visibility = View.VISIBLE
            if (wallpapers.isNotEmpty()) {
                adapter.items.clear()
                adapter.items.addAll(wallpapers)
                // The list is replaced wholesale, so a full refresh is used rather than per-item
                // notifications.
                adapter.notifyDataSetChanged()
            }
        }

        // All three controls are hidden first so that each emission shows exactly one of them: 1
        // shows unlock, 2 and 8 show the progress bar with different text, and 3 or any other
        // value shows apply.
        wallpaperViewModel.buttonState.observe(viewLifecycleOwner) {
            binding.btnUnlock.gone()
            binding.progressBar.root.gone()
            binding.btnApply.gone()
            when (it) {
                1 -> {
                    binding.btnUnlock.show()
                }
                2 -> {
                    binding.progressBar.root.show()
                    binding.progressBar.text.text = getString(R.string.loading)
                }
                8 -> {
                    binding.progressBar.root.show()
                    binding.progressBar.text.text = getString(R.string.keyboards_downloading)
                }
                3 -> {
                    binding.btnApply.show()
                    // Clears the pending-apply flag once the apply button becomes reachable.
                    if (packViewModel.isApplyPending()) {
                        packViewModel.consumeApplyPending()
                    }
                }
                else -> {
                    binding.btnApply.show()
                }
            }
            // The current value is read rather than observed, so this report is only re-checked
            // when buttonState emits; for example, unlockState 3 reaches onContentReady.
            val wallStatus = wallpaperViewModel.unlockState.value
            // Nothing to report while unset, locked or loading
            if (wallStatus == null || wallStatus == 1 || wallStatus == 2) {
                return@observe
            }
            packViewModel.onContentReady(wallpaperType.key)
        }
        wallpaperViewModel.requestEvent.observe(viewLifecycleOwner, EventObserver {
            PermissionHelper.requestPermission(this, PermissionCallback(this))
        })
        // launch live wallpaper
        wallpaperViewModel.parallaxEvent.observe(viewLifecycleOwner, EventObserver {
            launchLiveWallpaper(ParallaxWallpaperService::class)
        })
        wallpaperViewModel.gravityEvent.observe(viewLifecycleOwner, EventObserver {
            launchLiveWallpaper(GravityWallpaperService::class)
        })
        wallpaperViewModel.videoEvent.observe(viewLifecycleOwner, EventObserver {
            launchLiveWallpaper(VideoWallpaperService::class)
        })

        // Only an unlock of some other content type matters here; while this pack is still locked,
        // it sets unlockState back to 1.
        packViewModel.unlockingType.observe(viewLifecycleOwner) {
            if (it.key == wallpaperType.key) return@observe
            if (wallpaperViewModel.isLocked()) {
                wallpaperViewModel.unlockState.value = 1
            }
        }
    }


    override fun setupViews() {
        // Without a pack, nothing below runs: no list adapter, decoration or click listeners are
        // set.
        val pack = packViewModel.packItem ?: return
        wallpaperViewModel.packItem = pack
        // The key and both contents are copied into wallPackContent before refreshWallpapers reads
        // it.
        wallpaperViewModel.wallPackContent.let {
            it.key = pack.key
            it.wallContent = wallpaperViewModel.packItem?.wallContent
            it.lockContent = wallpaperViewModel.packItem?.lockContent
        }
        wallpaperViewModel.refreshWallpapers()
        // A pack with no lock gives a null type, which is not 0, so it takes the fetch path rather
        // than being treated as free.
        val isFreePack = pack.lock?.type == 0
        if (isFreePack) {
            wallpaperViewModel.unlockState.value = 3
        } else {
            wallpaperViewModel.viewModelScope.launch {
                wallpaperViewModel.fetchWallpaperPack()
            }
        }
        binding.rvWallpaper.layoutManager = LinearLayoutManager(binding.rvWallpaper.context, LinearLayoutManager.HORIZONTAL, false)
        val edgeSpace = DisplayUtils.dpToPx(requireContext(), 16.0f)
        val itemSpace = DisplayUtils.dpToPx(requireContext(), 5.0f)
        // Each Rect holds left, top, right and bottom insets: the 16 dp edge space sits on the
        // outer side of the first two Rects, and the 5 dp item space sits everywhere else
        // horizontally.
        binding.rvWallpaper.addItemDecoration(
            SpacingItemDecoration(
                Rect(edgeSpace, 0, itemSpace, 0),
                Rect(itemSpace, 0, edgeSpace, 0),
                Rect(itemSpace, 0, itemSpace, 0)
            )
        )
        binding.rvWallpaper.adapter = adapter
        binding.btnApply.setOnClickListener(ClickListeners.ClickListenerWrapper { onClickApplyButton() })
        binding.btnUnlock.setOnClickListener(ClickListeners.ClickListenerWrapper { onClickUnlockButton() })
        binding.statusView.setRetryListener(this::onClickRetry)
    }

    private fun onClickApplyButton() {
        // Both buttons clear openSourcePage before delegating to the view model.
        wallpaperViewModel.openSourcePage = false
        wallpaperViewModel.applyAction()
    }

    private fun onClickUnlockButton() {
        wallpaperViewModel.openSourcePage = false
        wallpaperViewModel.unlockButtonClick()
    }

    /**
     * Retry calls loadWallpaperPack, not the refreshWallpapers or fetchWallpaperPack path used in
     * setupViews.
     */
    private fun onClickRetry() {
        wallpaperViewModel.loadWallpaperPack()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The component points the picker at the given service class, and launching through
     * wallpaperPicker routes the result to the callback registered above.
     */
    private fun launchLiveWallpaper(clazz: KClass<*>) {
        val componentName = ComponentName(
            requireContext().applicationContext,
            clazz.java
        )
        val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName)
        wallpaperPicker.launch(intent)
    }

    /**
     * The binding may already be null, hence the nullable cast; only attached holders are found,
     * since findViewHolderForAdapterPosition returns null for the others, so their previews are
     * not stopped here.
     */
    override fun onDestroyView() {
        (_binding as FragmentWallpaperDetailBinding?)?.rvWallpaper?.let { recyclerView ->
            for (i in 0 until adapter.itemCount) {
                val holder = recyclerView.findViewHolderForAdapterPosition(i)
                if (holder is WallpaperPackAdapter.WallpaperViewHolder) {
                    holder.binding.wallpaperLayout.stopAnim()
                }
            }
        }
        super.onDestroyView()
    }
}
