/*
 * Edits a challenge's title, description, color, icon and notification time, and hands the result
 * to the host through getBaseInfo. The Challenge is read from the arguments in onAttach, or
 * created new. View listeners then change that one object in place. The icon list lives in a
 * start-side drawer, and the content card is shifted by the drawer's slide offset. Photo results
 * reach PhotoPicker through onActivityResult. The picture and notification time go into the
 * saved-state bundle and are applied again in onViewStateRestored.
 */
package com.velrerio.challenge.flow.main.details.edit.info

import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.TimePicker
import androidx.core.os.bundleOf
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrerio.challenge.R
import com.velrerio.challenge.base.BaseAacFragment
import com.velrerio.challenge.base.NotImplementedInterfaceException
import com.velrerio.challenge.base.PhotoPicker
import com.velrerio.challenge.base.listeners.OnItemClickListener
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.flow.main.details.edit.EditChallengeCallbacks
import com.velrerio.challenge.flow.main.details.edit.IconsAdapter
import com.velrerio.challenge.utils.color
import com.velrerio.challenge.utils.onChange
import com.velrerio.challenge.utils.setEnabledError
import com.velrerio.challenge.utils.setVisibility
import com.velrerio.challenge.utils.setupIcon
import kotlinx.android.synthetic.main.fragment_edit_challenge_info.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * getBaseInfo comes from BaseInfo, icon-list taps arrive through onItemClicked, and picked photos
 * arrive through setupTakenPhoto.
 */
class EditChallengeInfoFragment : BaseAacFragment<EditChallengeInfoViewModel>(), OnItemClickListener, BaseInfo, PhotoPicker.Listener {

    /**
     * The block is empty, so nothing from the view model is observed.
     */
    override val observeLiveData: (EditChallengeInfoViewModel.() -> Unit) = {}

    override val layoutId = R.layout.fragment_edit_challenge_info

    companion object {
        private const val EXTRA_CHALLENGE = "EXTRA_CHALLENGE"
        private const val EXTRA_ICON = "EXTRA_ICON"
        private const val EXTRA_NOTIFICATION_TIME = "EXTRA_NOTIFICATION_TIME"

        /**
         * Both formats use UTC, so Date(notificationTime) shows a time of day without the device's
         * offset, for example 72,000,000 ms formats as 20:00.
         */
        private val DATE_FORMAT_24 = SimpleDateFormat("HH:mm").apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        private val DATE_FORMAT_12 = SimpleDateFormat("hh:mm a").apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        /**
         * A null challenge is allowed; onAttach then falls back to a new Challenge().
         */
        fun newInstance(challenge: Challenge?): EditChallengeInfoFragment {
            return EditChallengeInfoFragment().apply {
                arguments = bundleOf(EXTRA_CHALLENGE to challenge)
            }
        }
    }

    /**
     * This is the single working copy that every listener edits and that getBaseInfo returns.
     */
    private lateinit var challenge: Challenge
    private lateinit var editChallengeCallbacks: EditChallengeCallbacks
    private lateinit var iconsAdapter: IconsAdapter

    /**
     * This is the icon list width in pixels, set in onCreate; the content card is shifted by this
     * much when the drawer is fully open.
     */
    private var openDrawerOffset: Float = 0f
    /**
     * The picker gets this fragment as its listener, so chosen photos come back through
     * setupTakenPhoto.
     */
    private val photoPicker = PhotoPicker(this)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        challenge = arguments?.get(EXTRA_CHALLENGE) as Challenge? ?: Challenge()
        // The host activity is checked first, then the parent fragment, and the first one that
        // implements the interface is used. If neither does, the fragment fails right away.
        editChallengeCallbacks = arrayOf<Any?>(context, parentFragment).firstOrNull { it is EditChallengeCallbacks } as? EditChallengeCallbacks
                ?: throw NotImplementedInterfaceException(EditChallengeCallbacks::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The adapter is built once per fragment instance, so a recreated view reuses it along
        // with its color.
        iconsAdapter = IconsAdapter(context, this)
        openDrawerOffset = resources.getDimensionPixelOffset(R.dimen.edit_challenge_icon_list_width) * 1f
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvIcons.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvIcons.adapter = iconsAdapter

        ivChallengeIcon.setOnClickListener { showIconsList() }

        etTitle.setText(challenge.title)
        etDescription.setText(challenge.description)

        etTitle.onChange { tilTitle.setEnabledError(null) }

        drawerLayout.setScrimColor(Color.TRANSPARENT)
        // Content card slides along with the icons drawer
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // For example, a 300 px list at slideOffset 0.5 moves the card 150 px.
                cvContent.translationX = openDrawerOffset * slideOffset
            }

            override fun onDrawerStateChanged(newState: Int) {}

            override fun onDrawerClosed(drawerView: View) {
                cvContent.translationX = 0f
                // Locked closed, the user can't swipe the drawer open; only showIconsList opens
                // it, through openDrawer.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }

            override fun onDrawerOpened(drawerView: View) {
                cvContent.translationX = openDrawerOffset
                // Unlocking while open lets the user swipe the list closed.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
        })

        // The flow moves to the tracking step only when the title is not blank.
        fabNextStep.setOnClickListener {
            if (isFieldsValid()) {
                editChallengeCallbacks.showTrackingInfoStep()
            }
        }

        // Each color change writes the resolved color into challenge and tints the icon list and
        // icon again.
        colorsSelector.onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, _ ->
            challenge.color = selectedColor
            setupViewsColor()
        }
        setupChallengeColor()

        bNotificationTime.setOnClickListener {
            // The dialog starts at the challenge's current hour and minute and follows the
            // device's 12/24-hour setting.
            TimePickerDialog(context,
                    TimePickerDialog.OnTimeSetListener { _: TimePicker, hours: Int, minutes: Int ->
                        challenge.setNotificationTime(hours, minutes)
                        setNotificationTimeText()
                    }, challenge.notificationTimeHour, challenge.notificationTimeMinute, DateFormat.is24HourFormat(context)).show()
        }
        setNotificationTimeText()

        scShowNotifications.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            tvNotificationTimeLabel.setVisibility(isChecked)
            bNotificationTime.setVisibility(isChecked)
        }
        // This is set after the listener is attached, so a change from the layout's default also
        // shows or hides the time views.
        scShowNotifications.isChecked = challenge.notificationTime != Challenge.NOTIFICATION_TIME_UNSET
    }


    private fun setupViewsColor() {
        iconsAdapter.color = challenge.color
        // Only drawable icons are tinted; a photo picture is left uncolored.
        if (challenge.isIconDrawable) {
            ivChallengeIcon.setColorFilter(challenge.color)
        }
    }

    fun setNotificationTimeText() {
        // The format is picked again on each call, so a change to the device setting shows up on
        // the next refresh.
        val dateFormat = if (DateFormat.is24HourFormat(context)) DATE_FORMAT_24 else DATE_FORMAT_12
        // Without a set time, 20:00 is shown
        val notificationTime = if (challenge.notificationTime != Challenge.NOTIFICATION_TIME_UNSET) challenge.notificationTime
                else Challenge.DEFAULT_NOTIFICATION_TIME
        bNotificationTime.text = dateFormat.format(Date(notificationTime))
    }

    override fun onResume() {
        super.onResume()

        // The drawer can come back already open while the listener callbacks don't run again, so
        // the card offset or closed lock is applied here.
        if (isIconsListOpen()) {
            cvContent.translationX = openDrawerOffset
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    /**
     * A null path keeps the previous picture but still redraws the icon.
     */
    override fun setupTakenPhoto(filePhotoPath: String?) {
        if (filePhotoPath != null) {
            challenge.picture = filePhotoPath
        }
        challenge.setupIcon(ivChallengeIcon)
    }

    override fun onItemClicked(recyclerView: RecyclerView, view: View, position: Int, id: Long) {
        hideIconsList()

        // The clicked position is mapped to its adapter item, which becomes the challenge's
        // resource picture.
        challenge.setResourcePicture(iconsAdapter.getItem(position))

        challenge.setupIcon(ivChallengeIcon)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        photoPicker.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Only the picture and notification time are saved; color is read back from the restored
        // selector in onViewStateRestored.
        outState.putString(EXTRA_ICON, challenge.picture)
        outState.putLong(EXTRA_NOTIFICATION_TIME, challenge.notificationTime)
        photoPicker.saveState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        photoPicker.restoreState(savedInstanceState)
        savedInstanceState?.getString(EXTRA_ICON)?.let { challenge.picture = it }
        savedInstanceState?.getLong(EXTRA_NOTIFICATION_TIME)?.let { challenge.notificationTime = it }
        // The color comes from the selector's restored checked state, not from the bundle.
        challenge.color = selectedColor

        challenge.setupIcon(ivChallengeIcon)
    }

    /**
     * Returns true to consume back while the icon list is open and closes it; false leaves back to
     * the host.
     */
    override fun onBackPressed(): Boolean {
        return if (isIconsListOpen()) {
            hideIconsList()
            true
        } else {
            false
        }
    }

    private fun isIconsListOpen(): Boolean {
        return drawerLayout.isDrawerOpen(Gravity.START)
    }

    private fun showIconsList() {
        drawerLayout.openDrawer(Gravity.START)
    }

    private fun hideIconsList() {
        drawerLayout.closeDrawers()
    }

    /**
     * Returns null, with the title error shown, when validation fails; otherwise it writes the
     * trimmed text into challenge and returns that same instance.
     */
    override fun getBaseInfo(): Challenge? {
        if (!isFieldsValid()) return null

        challenge.title = etTitle.text.toString().trim()
        challenge.description = etDescription.text.toString().trim()
        // Switching notifications off clears the time to -1. Otherwise the picked time is kept, or
        // the 20:00 shown when none was picked.
        challenge.notificationTime = if (scShowNotifications.isChecked) challenge.notificationTime
                .takeIf { it != Challenge.NOTIFICATION_TIME_UNSET } ?: Challenge.DEFAULT_NOTIFICATION_TIME
                else Challenge.NOTIFICATION_TIME_UNSET
        return challenge
    }

    /**
     * The checked color resource is resolved to an int color through the context.
     */
    private val selectedColor: Int
        get() = requireContext().color(colorsSelector.getCheckedColor())

    private fun setupChallengeColor() {
        // The int color is compared with the eight palette colors, so a challenge_color_3 value
        // checks rbColor3. Any color outside the palette checks rbColor1.
        val setColorButtonId = when (challenge.color) {
            requireContext().color(R.color.challenge_color_1) -> R.id.rbColor1
            requireContext().color(R.color.challenge_color_2) -> R.id.rbColor2
            requireContext().color(R.color.challenge_color_3) -> R.id.rbColor3
            requireContext().color(R.color.challenge_color_4) -> R.id.rbColor4
            requireContext().color(R.color.challenge_color_5) -> R.id.rbColor5
            requireContext().color(R.color.challenge_color_6) -> R.id.rbColor6
            requireContext().color(R.color.challenge_color_7) -> R.id.rbColor7
            requireContext().color(R.color.challenge_color_8) -> R.id.rbColor8
            else -> R.id.rbColor1
        }
        colorsSelector.checkedRadioButtonId = setColorButtonId
        // The tint is applied here directly, so icons are colored even if checking the button
        // fires no listener.
        setupViewsColor()
    }

    /**
     * Only the title is required, and text made only of spaces such as "  " fails because it is
     * trimmed first.
     */
    private fun isFieldsValid(): Boolean {
        val title = etTitle.text.toString()
        if (title.trim().isEmpty()) {
            tilTitle.setEnabledError(getString(R.string.field_is_mandatory))
            return false
        }

        return true
    }
}
