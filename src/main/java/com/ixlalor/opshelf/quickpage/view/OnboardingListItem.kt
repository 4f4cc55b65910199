/*
 * A custom list row that reads an icon, a title and a description from its XML attributes,
 * inflates its own layout into itself and puts those values into the child image and text views.
 */
package com.ixlalor.opshelf.quickpage.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixlalor.opshelf.R

class OnboardingListItem @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        // Attributes come from the layout's own attrs plus defStyleAttr, with no default style
        // resource, so anything not set there is absent.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.OnboardingListItem,
                defStyleAttr, 0)
        try {
            // Any of these three values is null when its attribute is missing, which leaves the
            // matching child view empty.
            val icon = typedArray.getDrawable(R.styleable.OnboardingListItem_item_icon)

            val title = typedArray.getString(R.styleable.OnboardingListItem_item_title)

            val description = typedArray.getString(R.styleable.OnboardingListItem_item_desc)
            // Passing this as the root attaches the inflated children directly to this
            // ConstraintLayout, so the lookups below find them under it.
            val root = View.inflate(context, R.layout.onboarding_list_item, this)
            val tvTitle = root.findViewById<TextView>(R.id.onboarding_item_title).apply {
            }
            val tvDescription = root.findViewById<TextView>(R.id.onboarding_item_description).apply {
            }
            root.findViewById<ImageView>(R.id.onboarding_item_iv).run {
                setImageDrawable(icon)
            }
            tvTitle.text = title
            tvDescription.text = description
        } finally {
            // Recycling sits in finally so the TypedArray is released even if inflation or a view
            // lookup throws.
            typedArray.recycle()
        }
    }
}
