package net.lanranor.util

import android.text.SpannableString
import android.text.util.Linkify

class LinkUtils {

    companion object {

        /**
         * The text with its web addresses and e-mail addresses turned into link spans; the
         * TextView needs a LinkMovementMethod for them to react to taps.
         */
        fun withClickableLinks(text: String?): CharSequence {
            // A null text gives an empty result without links instead of throwing.
            val spannable = SpannableString(text ?: "")
            Linkify.addLinks(spannable, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
            return spannable
        }
    }
}
