/*
 * Lets the user pick a preset Category to start a new challenge, or press the button to open the
 * edit screen without a preset. Row taps come through CategoriesAdapter, which calls onItemClicked
 * with the row position. The fragment turns that Category into a Challenge and passes it to the
 * edit screen with EXTRA_CREATE set to true.
 */
package com.velrerio.challenge.flow.main.details.edit.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrerio.challenge.R
import com.velrerio.challenge.base.BaseFragment
import com.velrerio.challenge.base.listeners.OnItemClickListener
import com.velrerio.challenge.flow.main.details.edit.EditChallengeFragment
import com.velrerio.challenge.utils.color
import com.velrerio.challenge.utils.RevealCircleAnimatorHelper
import kotlinx.android.synthetic.main.fragment_categories.*

class CategoriesFragment : BaseFragment(), OnItemClickListener {

    // Created along with the fragment rather than its view, and it holds this fragment only weakly
    // as its click listener.
    private val adapter = CategoriesAdapter(this)

    override val toolbarId = R.id.toolbar
    override val titleStringRes = R.string.create_challenge
    override val needToShowBackArrow = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The reveal animation starts only when the base class inflated a view; a null result is
        // returned as it is.
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            RevealCircleAnimatorHelper.create(this@CategoriesFragment, container)
                .start(this, this@CategoriesFragment.context?.color(R.color.fragment_reveal_animation), -1)
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The synthetic views are looked up through the fragment's view, which exists only once
        // onCreateView has returned, so this setup belongs here.
        rvCategories.adapter = adapter
        rvCategories.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvCategories.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        fabEdit.setOnClickListener {
            // Passes no EXTRA_CHALLENGE, unlike onItemClicked.
            view.findNavController().navigate(
                R.id.editChallengeFragment,
                bundleOf(EditChallengeFragment.EXTRA_CREATE to true)
            )
        }
    }

    override val layoutId = R.layout.fragment_categories

    override fun onItemClicked(
        recyclerView: RecyclerView,
        view: View,
        position: Int,
        id: Long
    ) {
        // getItem(position) yields the tapped Category, and toChallenge builds a new Challenge
        // from it on every tap.
        view.findNavController().navigate(R.id.editChallenge, bundleOf(
            EditChallengeFragment.EXTRA_CHALLENGE to adapter.getItem(position).toChallenge(),
            EditChallengeFragment.EXTRA_CREATE to true
        ))
    }
}
