/*
 * Shows one question in detail. It looks the question up by the id in the arguments, then builds
 * the content, comments, bookmark count and author cards into the shared interaction layout. The
 * options menu shows delete to the owner or a super user, and report for a question that does not
 * belong to the current user. Delete first asks for confirmation, then shows a progress dialog and
 * sends a delete request holding this question's id. The screen name set in onCreate is what
 * getPageName returns.
 */
package net.lanranor.appgrade.question;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.appgrade.report.ReportDialog;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.model.Entity;
import net.lanranor.model.Question;
import net.lanranor.model.User;
import net.lanranor.util.InteractionFragment;
import net.lanranor.util.ResourceManager;

public class QuestionDetailFragment extends InteractionFragment {
    private Question mQuestion;

    /**
     * The id is stored under "objectId" and read back in onCreate.
     */
    public static QuestionDetailFragment newInstance(long objectId) {
        QuestionDetailFragment fragment = new QuestionDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", objectId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long objectId = getArguments().getLong("objectId");

        // Only a non-zero id is looked up.
        if (objectId != 0)
            mQuestion = Question.retrieveQuestionById(objectId);

        // The screen name embeds the question's name and is the value getPageName returns.
        mScreenName = "Person Post - " + mQuestion.getName();
        // The question reaches the parent both through setEntity and through the inherited mEntity
        // field, before onCreateView builds the cards.
        setEntity(mQuestion);
        mEntity = mQuestion;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar title is looked up by a key made from the question type plus "_detail".
        getBaseActivity().configureActionBar(ResourceManager.getString(mQuestion.getType() + "_detail"));
        setHasOptionsMenu(true);

        mInflater = inflater;
        // Inflated with no parent, so the root's layout parameters are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.fragment_entity_interaction_detail, null);
        mLinearLayoutInformation = view.findViewById(R.id.linearLayoutInformation);

        // The cards are built only after the inflater and information layout fields above are
        // assigned.
        configContentCard();
        configCommentsCard();
        configBookmarkCount();
        configPersonInfo();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.fragment_news_detail, menu);

        // The delete and report items are only ever made visible here, never hidden.
        if (User.isUserOwner(mQuestion.getFromPerson()) || User.hasSuperUserAccess())
            menu.findItem(R.id.menu_news_delete).setVisible(true);

        if (!mQuestion.belongsToMe())
            menu.findItem(R.id.menu_news_report).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();

        if (itemId == R.id.menu_news_delete) {
            showDeleteDialog();
            return true;
        } else if (itemId == R.id.menu_news_report) {
            new ReportDialog(getBaseActivity(), mQuestion).show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.question_delete))
                .setMessage(ResourceManager.getString(R.string.question_delete_confirm))
                .setPositiveButton(ResourceManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog is kept in mDialog so it stays reachable after this
                        // listener returns.
                        mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.question_delete_loading), true);
                        mDialog.show();

                        List<Long> IdList = new ArrayList<>();
                        // The delete request takes a list, which here holds only this question's
                        // id.
                        IdList.add(mQuestion.getId());
                        RequestsManager.deleteQuestion(IdList);

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }

    @Override
    protected Entity getEntity() {
        return mQuestion;
    }
}
