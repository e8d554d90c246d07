/*
 * Specializes the form auth fragment so that its login and register screens are the subevent
 * variants, each built for the same event slug. newInstance stores that slug in the arguments
 * bundle.
 */
package net.lanranor.appgrade.subevent

import android.os.Bundle

import net.lanranor.appgrade.login.FormAuthFragment
import net.lanranor.appgrade.login.FormLoginFragment
import net.lanranor.appgrade.login.FormRegisterUserFragment

class SubeventFormAuthFragment: FormAuthFragment()
{
    override fun retrieveLoginFragment(): FormLoginFragment
    {
        // mEventSlug comes from the base class, and passing it on keeps both child fragments tied
        // to this fragment's event.
        return SubeventFormLoginFragment.newInstance(mEventSlug)
    }

    override fun retrieveRegisterFragment(): FormRegisterUserFragment
    {
        return SubeventFormRegisterUserFragment.newInstance(mEventSlug)
    }

    companion object
    {
        fun newInstance(eventSlug: String): SubeventFormAuthFragment
        {
            val f = SubeventFormAuthFragment()
            val args = Bundle()

            args.putString("event_slug", eventSlug)
            f.arguments = args
            return f
        }
    }
}
