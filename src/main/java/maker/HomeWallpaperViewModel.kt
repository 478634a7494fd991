/*
 * Loads wallpaper categories from WallpaperRepository on viewModelScope and publishes them as
 * (key, title) pairs along with a load state. Each fetch sets LOADING, then COMPLETE if any
 * categories came back, or ERROR if none did. An empty result leaves the previous list in place.
 */
package maker

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ikeyboard.theme.galaxy.rainbow.R

import kotlinx.coroutines.launch

import app.AppHolder
import repository.WallpaperRepository
import status.LoadState

class HomeWallpaperViewModel : ViewModel() {
    val mLoadStateLiveData = MutableLiveData<LoadState>()
    val loadStateLiveData: LiveData<LoadState> = mLoadStateLiveData

    val mCategoriesLiveData = MutableLiveData<List<Pair<String, String>>>()
    val categoriesLiveData: LiveData<List<Pair<String, String>>> = mCategoriesLiveData

    fun fetchWallpaperHomeCategories() {
        viewModelScope.launch {
            mLoadStateLiveData.value = LoadState.LOADING
            val categories = WallpaperRepository.getCategories()
            val isNotEmpty = categories.isNotEmpty()
            if (isNotEmpty) {
                categories.map {
                    // A null key or title becomes an empty string.
                    it.key.orEmpty() to it.title.orEmpty()
                }.toMutableList().also {
                    // A fixed puzzle entry with a localized title is appended last, so three
                    // fetched categories give four tabs.
                    it.add("PUZZLE_WALLPAPER" to AppHolder.getInstance().getContext().getString(R.string.diy))
                    mCategoriesLiveData.value = it
                }
            }
            mLoadStateLiveData.value = if (isNotEmpty) LoadState.COMPLETE else LoadState.ERROR
        }
    }
}
