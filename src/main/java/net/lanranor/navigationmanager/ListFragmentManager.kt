/*
 * Maps a list mode string and a link string to a list-style Fragment and never returns null; an
 * unknown mode yields UnknownEntityFragment. Most modes pass the link to the fragment's
 * newInstance, and the rest ignore it. Mail, calendar, credential and the "participant" person
 * list fall back to showLogin() when no user is logged in. showLogin() itself chooses between the
 * profile and the two login screens. Leads fall back to a purchase screen instead of login.
 */
package net.lanranor.navigationmanager

import android.support.v4.app.Fragment

import net.lanranor.R
import net.lanranor.appgrade.UnknownEntityFragment
import net.lanranor.appgrade.calendar.CalendarFragment
import net.lanranor.appgrade.company.CompanyFragment
import net.lanranor.appgrade.entry.EntryFragment
import net.lanranor.appgrade.favorite.FavoriteFragment
import net.lanranor.appgrade.feedback.FeedbackFragment
import net.lanranor.appgrade.floorplan.FloorplanManager
import net.lanranor.appgrade.lead.LeadBuyFeatureFragment
import net.lanranor.appgrade.lead.LeadFragment
import net.lanranor.appgrade.login.FormAuthFragment
import net.lanranor.appgrade.login.LoginOptionFragment
import net.lanranor.appgrade.login.ProfileFragment
import net.lanranor.appgrade.mail.MailFragment
import net.lanranor.appgrade.note.NoteFragment
import net.lanranor.appgrade.ongoing.OnGoingFragment
import net.lanranor.appgrade.person.PersonFragment
import net.lanranor.appgrade.person.PersonMatchFragment
import net.lanranor.appgrade.product.ProductFragment
import net.lanranor.appgrade.question.SessionListFragment
import net.lanranor.appgrade.subevent.SubeventFragment
import net.lanranor.appgrade.webview.WebViewFragment
import net.lanranor.appgrade.webview.WebviewListFragment
import net.lanranor.model.User
import net.lanranor.util.CredentialFragment
import net.lanranor.util.ResourceManager

/**
 * Only MODE_CALENDAR and MODE_LOGIN are visible outside this object. Several values ("person",
 * "lead", "company" and others) are also detail modes in DetailFragmentManager, and
 * NavigationManager picks between the two by whether the link parses as a number.
 */
object ListFragmentManager {
    const val MODE_CALENDAR = "calendar"
    const val MODE_LOGIN = "login"

    private const val MODE_MATCHMAKING = "matchmaking"
    private const val MODE_FLOORPLAN = "floorplan"
    private const val MODE_SPEAKER = "person"
    private const val MODE_SUBEVENT = "subevent"
    private const val MODE_ONGOING = "ongoing"
    private const val MODE_QUESTION = "question"
    private const val MODE_PRODUCT = "product"
    private const val MODE_FEEDBACK = "feedback"
    private const val MODE_LEAD = "lead"
    private const val MODE_COMPANY = "company"
    private const val MODE_ENTRY = "entry"
    private const val MODE_NOTE = "note"
    private const val MODE_ABOUT_APP = "about_app"
    private const val MODE_FAVORITE = "favorite"
    private const val MODE_MAIL = "mail"
    private const val MODE_WEBVIEW = "webview"
    private const val MODE_CREDENTIAL = "credential"


    /**
     * The link is ignored for note, question, mail, about_app, floorplan, favorite, calendar,
     * credential, matchmaking and login.
     */
    fun open(mode: String, link: String): Fragment {
        return when (mode) {
            MODE_NOTE -> NoteFragment()

            MODE_ONGOING -> OnGoingFragment.newInstance(link)

            MODE_SPEAKER -> showPerson(link)

            MODE_SUBEVENT -> SubeventFragment.newInstance(link)

            MODE_QUESTION -> SessionListFragment()

            MODE_MAIL -> showMail()

            MODE_ABOUT_APP -> showAboutApp()

            MODE_PRODUCT -> ProductFragment.newInstance(link)

            // Passing null gives FloorplanManager no place to focus on, unlike the detail "place"
            // route, which passes one.
            MODE_FLOORPLAN -> FloorplanManager.showFloorplan(null)

            MODE_FAVORITE -> FavoriteFragment()

            MODE_FEEDBACK -> FeedbackFragment.newInstance(link)

            MODE_CALENDAR -> showCalendar()

            MODE_LEAD -> showLeads(link)

            MODE_ENTRY -> EntryFragment.newInstance(link)

            MODE_COMPANY -> CompanyFragment.newInstance(
                link
            )

            MODE_WEBVIEW -> WebviewListFragment.newInstance(link)

            MODE_CREDENTIAL -> showCredential()

            MODE_MATCHMAKING -> PersonMatchFragment.newInstance()

            MODE_LOGIN -> showLogin()

            else -> UnknownEntityFragment()
        }
    }

    /**
     * There are three outcomes. A logged-in user gets ProfileFragment. Otherwise the
     * "login_exhibitor_enable" flag selects LoginOptionFragment when set and FormAuthFragment when
     * not.
     */
    private fun showLogin(): Fragment {
        return if (User.isLoggedIn())
            ProfileFragment()
        else {
            if (ResourceManager.getFlag("login_exhibitor_enable"))
                LoginOptionFragment()
            else
                FormAuthFragment()
        }
    }

    /**
     * Shows HTML text from a string resource rather than a URL, with the "about_app" mode label.
     */
    private fun showAboutApp() : Fragment {
        return WebViewFragment.newInstance(
            ResourceManager.getString(R.string.html_lanranor),
            ResourceManager.getString(R.string.about_app_title),
            false,
            false,
            "about_app",
            "Info About lanraNor"
        )
    }

    /**
     * Only the exact link "participant" is gated by login, and that same link still reaches
     * PersonFragment; any other link opens a person list for everyone.
     */
    private fun showPerson(link: String) : Fragment {
        return if (link == "participant")
            showParticipant(link)
        else
            PersonFragment.newInstance(link)
    }

    private fun showParticipant(link: String) : Fragment {
        return if (User.isLoggedIn())
            PersonFragment.newInstance(link)
        else
            showLogin()
    }

    private fun showMail() : Fragment {
        return if (User.isLoggedIn())
            MailFragment()
        else
            showLogin()
    }

    private fun showCalendar() : Fragment {
        return if (User.isLoggedIn())
            CalendarFragment()
        else
            showLogin()
    }

    private fun showCredential() : Fragment {
        return if (User.isLoggedIn())
            CredentialFragment()
        else
            showLogin()
    }

    /**
     * Both conditions are needed: for example, a logged-in user with team id 0 gets
     * LeadBuyFeatureFragment, not the login screen.
     */
    private fun showLeads(link: String) : Fragment {
        return if (User.isLoggedIn() && User.getTeamId() > 0)
            LeadFragment.newInstance(link)
        else
            LeadBuyFeatureFragment()
    }
}
