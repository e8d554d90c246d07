/*
 * Shows one note for editing or creation, lets the user attach exhibitor companies and one camera
 * photo, and saves, deletes or shares it from the options menu. onCreate builds mNote in one of
 * three ways: empty, loaded by id, or seeded with one association from a mode and link pair.
 * onCreateView then fills the layout from mNote. The attach and photo buttons start other
 * activities, and their results come back through onActivityResult. That method updates mNote and
 * redraws the attachment rows or the photo. The photo path depends on mPhotoCameraId, which is
 * kept in the saved state so the result can still name the file after the fragment is recreated.
 */
package net.lanranor.appgrade.note;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.contentmanager.NoteManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Note;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Camera;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.FloatingActionButton;
import net.lanranor.views.FloatingActionsMenu;
import net.lanranor.views.Toast;

public class NoteDetailFragment extends ContentFragment {
    private static final String NOTE_ID = "noteId";
    private static final String NOTE_MODE = "mode";
    private static final String NOTE_LINK = "link";
    /**
     * Read once, when the class is initialized, so every button colored from it uses that single
     * value.
     */
    private static final int BUTTON_COLOR = AppgradeApplication.buttonColor;

    @Bind(R.id.note_content)
    EditText mNoteContent;
    @Bind(R.id.image_holder)
    ImageView mPhotoHolder;
    @Bind(R.id.attaches)
    LinearLayout mAttaches;
    @Bind(R.id.multiple_actions)
    FloatingActionsMenu mFloatingActionsMenu;
    @Bind(R.id.attach_exhibitor)
    FloatingActionButton mAttach;

    private AppgradeDatabase mDatabase;
    private Note mNote;
    /**
     * Timestamp string used as the photo's file name. startCamera sets it, and onActivityResult
     * reads it back to build the file URI.
     */
    private String mPhotoCameraId;

    private String mScreenName = "Note Detail";

    @OnClick(R.id.image_holder)
    public void setPhotoHolderOnClickListener() {
        // Opens a zoomed view of the first photo in mNote's photo list.
        getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(mNote.getPhotoArrayList().get(0)));
    }

    @OnClick(R.id.image_photo)
    public void setPhotoButtonOnClickListener() {
        // First step of a two-step chain: write storage is checked first, then camera. startCamera
        // runs only when both are granted.
        NoteDetailFragmentPermissionsDispatcher.allowWritePermissionWithCheck(this);
    }

    /**
     * The dispatcher calls this once storage write is held; it moves on to the camera check.
     */
    public void allowWritePermission(){
        NoteDetailFragmentPermissionsDispatcher.startCameraWithCheck(this);
    }

    public void startCamera(){
        Analytics.sendClickEvent(mScreenName, "Open Camera", mNote.getEntity(), mNote.getId());
        // The current time in milliseconds becomes the capture id, so captures taken at different
        // milliseconds get different file names.
        mPhotoCameraId = String.valueOf(System.currentTimeMillis());
        Camera.start(this, mPhotoCameraId);
    }

    @OnClick(R.id.attach_exhibitor)
    public void mAttachExhibitorOnClickListener() {
        String dataType = "exhibitor";
        // Capitalises the first letter for the analytics label, so "exhibitor" becomes "Exhibitor"
        // and the event reads "Search Exhibitor".
        dataType = Character.toUpperCase(dataType.charAt(0)) + dataType.substring(1);
        Analytics.sendClickEvent(mScreenName, "Search " + dataType, mNote.getEntity(), mNote.getId());

        // Close the floating menu before leaving for the search screen.
        mFloatingActionsMenu.collapse();
        Intent intent;
        intent = new Intent(getActivity(), SearchCompanyActivity.class);
        // The request code is matched in onActivityResult to read the chosen company id.
        startActivityForResult(intent, SearchCompanyActivity.SEARCH_REQUEST_CODE);
    }

    /**
     * Builds a fragment that loads an existing note by this id in onCreate.
     */
    public static Fragment newInstance(long noteId) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        Bundle args = new Bundle();
        args.putLong(NOTE_ID, noteId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment whose note starts with one association: link stored under the mode key.
     */
    public static Fragment newInstance(String mode, long link) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        Bundle args = new Bundle();
        args.putString(NOTE_MODE, mode);
        args.putLong(NOTE_LINK, link);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start from an empty note so mNote is set even without arguments. Other methods treat an
        // id of 0 as a note that has not been saved yet.
        mNote = new Note();
        mDatabase = AppgradeDatabase.getInstance();
        if (savedInstanceState != null) {
            // Restore the capture id, so a camera result that arrives after recreation still
            // builds the right file path.
            mPhotoCameraId = savedInstanceState.getString("photoCameraId");
        }
        if (getArguments() != null && getArguments().containsKey(NOTE_ID)) {
            long noteId = getArguments().getLong(NOTE_ID);
            mNote = Note.retrieveNoteDetail(noteId);
        }
        // This runs after any load by id, so a mode and link add their association to the loaded
        // note or to the empty one.
        if (getArguments() != null && getArguments().containsKey(NOTE_MODE) && getArguments().containsKey(NOTE_LINK)) {
            mNote.addAssoc(getArguments().getString(NOTE_MODE), getArguments().getLong(NOTE_LINK));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoCameraId", mPhotoCameraId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_detail, container, false);
        ButterKnife.bind(this, view);
        getBaseActivity().setBannerBehavior(View.GONE);
        setHasOptionsMenu(true);

        // A note with id 0 is new: focus the editor and raise the keyboard. Otherwise show the
        // stored text.
        if (mNote.getId() == 0) {
            mNoteContent.requestFocus();
            KeyboardResources.showKeyboard(getActivity());
        } else {
            mNoteContent.setText(mNote.getInfo());
        }

        // With no exhibitors in the database there is nothing to attach, so the whole floating
        // menu is hidden.
        if (!AppgradeDatabase.getInstance().hasExhibitors()) {
            mFloatingActionsMenu.setVisibility(View.GONE);
        }

        mAttach.setColorNormal(BUTTON_COLOR);
        mAttach.setIconDrawable(getResources().getDrawable(ResourceManager
                .getDetailIcon("exhibitor")));
        mAttach.setTitle(ResourceManager.getTitle("exhibitor"));
        mFloatingActionsMenu.removeButton(mAttach);
        mFloatingActionsMenu.addButton(mAttach);

        // Draw the attachments and the photo from mNote. onActivityResult calls both again when
        // the note changes.
        configureAttach();
        configurePhoto();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_detail, menu);
        // Delete is offered only for a note with a nonzero id, one already saved.
        if (mNote.getId() != 0) {
            menu.findItem(R.id.menu_delete).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_save) {
            saveOrUpdate();
            return true;
        } else if (id == R.id.menu_delete) {
            showDeleteDialog();
            return true;
        } else if (id == R.id.menu_share) {
            showShareDialog();
            return true;
        }

        // Fall back to super if not handled
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares the trimmed editor text and the first photo as a stream, each only when present. The
     * analytics label counts the characters of the note's stored info, not the editor text. For
     * example, stored info of 12 characters gives "12 characters", and null info gives "0
     * characters".
     */
    private void showShareDialog() {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_SUBJECT, ResourceManager.getString(R.string.note_title)
                + " " + ResourceManager.getString(R.string.app_name));
        if (!TextUtils.isEmpty(mNoteContent.getText())) {
            intent.putExtra(Intent.EXTRA_TEXT, mNoteContent.getText().toString().trim());
        }
        if (mNote.getPhotoArrayList().size() > 0) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mNote.getPhotoArrayList().get(0)));
        }
        String label = "0 characters";
        if (mNote.getInfo() != null)
            label = mNote.getInfo().length() + " characters";
        Analytics.sendShareEvent(mScreenName, label, mNote.getEntity(), mNote.getId());
        startActivity(Intent.createChooser(intent, ResourceManager.getString(R.string.menu_share)));
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.note_delete_title))
                .setMessage(ResourceManager.getString(R.string.note_delete_message))
                .setPositiveButton(ResourceManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.sendClickEvent(mScreenName, "Delete Note",
                                mNote.getEntity(), mNote.getId());
                        // After deleting, pop this fragment off the back stack to return to the
                        // previous screen.
                        NoteManager.deleteNote(mNote);
                        getBaseActivity().getSupportFragmentManager().popBackStack();
                        dialog.dismiss();
                        KeyboardResources.hideKeyboard(getBaseActivity());
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        KeyboardResources.hideKeyboard(getBaseActivity());
                    }
                });
        builder.show();
    }

    /**
     * Copies the trimmed editor text into mNote before the empty check. A note that isEmpty
     * rejects is not saved; a long toast is shown instead and the screen stays open.
     */
    private void saveOrUpdate() {
        mNote.setInfo(mNoteContent.getText().toString().trim());
        if (!mNote.isEmpty()) {
            NoteManager.saveNote(mNote);
            getActivity().getSupportFragmentManager().popBackStack();
            KeyboardResources.hideKeyboard(getBaseActivity());
        } else {
            Toast.makeText(getActivity(), ResourceManager.getString(R.string.note_save_empty),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The company search returns the chosen id in the "companyId" extra. It is added under the
        // "company" key and the attachment rows are rebuilt.
        if (requestCode == SearchCompanyActivity.SEARCH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                long companyId = extras.getLong("companyId");
                Analytics.sendClickEvent(mScreenName, "Attach Exhibitor " + companyId,
                        mNote.getEntity(), mNote.getId());
                mNote.addAssoc("company", companyId);
                configureAttach();
            }
        } else if (requestCode == Camera.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Analytics.sendClickEvent(mScreenName, "Attach Photo",
                        mNote.getEntity(), mNote.getId());
                mNote.getPhotoArrayList().clear();
                mNote.getPhotoArrayList().add("file://" + Camera.sPreFix
                        + mPhotoCameraId + ".jpg");
                configurePhoto();
            }
        }
    }

    /**
     * Rebuilds the attachment rows from mNote's association map, clearing old rows first so
     * repeated calls do not duplicate them. Every link under every mode is looked up as a company,
     * and a link with no matching row gets no view. Tapping a row opens that company. Its delete
     * button removes the link from the map, drops the mode once its list is empty, and removes the
     * row.
     */
    private void configureAttach() {
        mAttaches.removeAllViews();
        final HashMap attachHashMap = mNote.getAssocHashMap();
        Iterator iterator = attachHashMap.keySet().iterator();

        while (iterator.hasNext()) {
            final String mode = (String) iterator.next();
            ArrayList<Long> links = (ArrayList<Long>) attachHashMap.get(mode);

            for (final Long link : links) {
                Cursor cursor = mDatabase.retrieveCompanyById(link);
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    // Close the cursor as soon as the name is read.
                    cursor.close();
                    final View relationView = getBaseActivity().getLayoutInflater().inflate(R.layout.card_cell_note_relation, null);
                    relationView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.sendOpenDataEvent("company", String.valueOf(link),
                                    mNote.getEntity(), mNote.getId());
                            NavigationManager.INSTANCE.open(getBaseActivity(), "company", link);
                        }
                    });
                    ((TextView) relationView.findViewById(R.id.entity_name))
                            .setText(name.toUpperCase(Locale.getDefault()));
                    ((ColoredImageView) relationView.findViewById(R.id.entity_image)).setImageResource(ResourceManager.getDetailIcon("exhibitor"));
                    (relationView.findViewById(R.id.delete_relation_button)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.sendClickEvent(mScreenName,
                                    "Detach  " + mode + " " + String.valueOf(link),
                                    mode, link);
                            ((ArrayList<Long>) attachHashMap.get(mode)).remove(link);
                            if (((ArrayList<Long>) attachHashMap.get(mode)).size() == 0) {
                                attachHashMap.remove(mode);
                            }
                            mAttaches.removeView(relationView);
                        }
                    });
                    mAttaches.addView(relationView);
                }
            }
        }
    }

    /**
     * Shows the first photo through the image loader, with placeholders for loading, failure and
     * an empty URI, cached in memory and on disk. With no photo the holder is left unchanged.
     */
    private void configurePhoto() {
        ArrayList<String> photos = mNote.getPhotoArrayList();
        if (photos != null && photos.size() > 0) {
            DisplayImageOptions options = new DisplayImageOptions
                    .Builder()
                    .showImageOnLoading(Placeholder.loadingThumbnailImage())
                    .showImageOnFail(Placeholder.emptyThumbnailImage())
                    .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().displayImage(photos.get(0), mPhotoHolder, options);
            mPhotoHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hand results to the dispatcher so a grant continues the storage-then-camera chain.
        NoteDetailFragmentPermissionsDispatcher.onRequestPermissionsResult(NoteDetailFragment.this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resize the window around the keyboard while this screen is active. onPause switches back
        // to pan mode.
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        KeyboardResources.hideKeyboard(getActivity());
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onPause();
    }
}
