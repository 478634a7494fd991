package com.bralerix.ui.britenix.list

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import base.BaseViewBindingFragment
import com.bralerix.ui.britenix.detail.BritenixDetailActivity
import com.bralerix.ui.weiget.StatusPageView
import com.ikeyboard.theme.galaxy.rainbow.R
import content.ContentClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listadapter.TitleListAdapter
import org.json.JSONObject

/**
 * Child page of the sticker store: the kaomoji, text-art and quote groups of the content server
 * (britenix/groups.json, each {"key", "title", "type": 1 britenix, 2 text art, 3 quote}); a tap
 * opens the group's page.
 */
class BritenixListFragment : BaseViewBindingFragment<ViewBinding>() {
    val adapter = TitleListAdapter<JSONObject>({ it.optString("title") }) { group ->
        startActivity(
            Intent(requireContext(), BritenixDetailActivity::class.java)
                .putExtra("res_key", group.optString("key"))
                .putExtra("res_type", group.optInt("type", 1))
        )
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        val view = inflater.inflate(R.layout.fragment_sound_list, container, false)
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@BritenixListFragment.adapter
        }
        return ViewBinding { view }
    }

    override fun observeData() {
        val context = requireContext().applicationContext
        val status = binding.root.findViewById<StatusPageView>(R.id.statusPage).apply { setRetryListener { observeData() } }
        viewLifecycleOwner.lifecycleScope.launch {
            val groups = withContext(Dispatchers.IO) {
                runCatching { ContentClient.fetchJsonArray(context, "britenix/groups.json") }.getOrNull()
            }
            // As on the Sounds page, a failed fetch hides the list and shows the error with Retry.
            binding.root.findViewById<View>(R.id.recyclerView).isVisible = groups != null
            status.setErrorVisible(groups == null)
            groups ?: return@launch
            adapter.setItems((0 until groups.length()).map { groups.getJSONObject(it) })
        }
    }
}
