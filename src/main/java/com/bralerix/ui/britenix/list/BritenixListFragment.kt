package com.bralerix.ui.britenix.list

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import base.BaseViewBindingFragment
import com.bralerix.ui.britenix.detail.BritenixDetailActivity
import content.ContentClient
import listadapter.TitleListAdapter
import org.json.JSONObject
import sticker.inflateListPage
import sticker.loadListPage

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

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) = inflateListPage(inflater, container, adapter)

    override fun observeData() = loadListPage({ ContentClient.fetchJsonArray(it, "britenix/groups.json") }) { groups ->
        adapter.setItems((0 until groups.length()).map { groups.getJSONObject(it) })
    }
}
