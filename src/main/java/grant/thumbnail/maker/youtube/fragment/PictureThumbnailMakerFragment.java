/*
 * Lets the user pick one image, then writes a resized copy of it in a chosen format. Three pickers
 * are offered from a dialog: a file browser, a multi-image picker and a media chooser. The first
 * two return through onActivityResult. The media chooser answers with a broadcast. Each path
 * checks the file extension and stores the path in picture_path, which the create button needs
 * before it opens the save dialog. The save dialog fills the shared fields EXTENSION,
 * THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT and STORAGE_NAME and records the name in MediaDB. The
 * write-permission check then runs the CreateThumbnail task, which reads those same fields and
 * picture_path.
 */
package grant.thumbnail.maker.youtube.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.learnncode.mediachooser.MediaChooser;
import com.learnncode.mediachooser.activity.BucketHomeFragmentActivity;
import com.nononsenseapps.filepicker.FilePickerActivity;

import grant.thumbnail.maker.youtube.R;
import grant.thumbnail.maker.youtube.cache.HomeActivityContext;
import grant.thumbnail.maker.youtube.db.MediaDB;
import grant.thumbnail.maker.youtube.model.Media;
import grant.thumbnail.maker.youtube.utility.FileManager;
import grant.thumbnail.maker.youtube.utility.Utility;

import java.io.File;
import java.util.Locale;

import nl.changer.polypicker.ImagePickerActivity;
import nl.changer.polypicker.utils.ImageInternalFetcher;

/**
 * Every step after a picker runs on the main thread and keeps its state in instance fields, so the
 * fields below link one user action to the next.
 */
public class PictureThumbnailMakerFragment extends Fragment {

    /**
     * Root of the inflated layout; the picker handlers find the preview widgets through it, so
     * they rely on onCreateView having run.
     */
    View view;
    Typeface tf;
    /**
     * STORAGE_NAME is the de-duplicated file name with its extension, set by the save dialog;
     * EXTENSION is overwritten with the spinner's entry on every save and later matched by the
     * task against the same string array.
     */
    String STORAGE_NAME = null, EXTENSION = ".jpg";
    /**
     * Width and height default to 100, and the save button resets both to 100 before reading the
     * user's size.
     */
    int THUMBNAIL_HEIGHT = 100;
    int THUMBNAIL_WIDTH = 100;
    int SELECTED_VIDEO_LENGTH = 0;
    int SELECTED_PICTURE_INDEX = 0;
    /**
     * Path of the selected image, null until a picker succeeds; createThumbnail refuses to go on
     * while it is null, and the task reads it as its source.
     */
    String picture_path = null;
    /**
     * display_name is the last path segment and name is display_name without its last extension;
     * both are set together with picture_path.
     */
    String file_name = "", display_name = "", name = "";
    MediaDB db = null;
    /**
     * The media chooser receiver that is currently registered on the activity, or null, kept so
     * that a new registration can remove the old one first.
     */
    BroadcastReceiver receiver = null;
    /**
     * Request codes 1 to 3 tell picker results apart in onActivityResult; 19 and 17 tell the two
     * permission requests apart in onRequestPermissionsResult.
     */
    static final int ACTION_SELECT_PICTURE_GALLERY = 1;
    static final int ACTION_SELECT_PICTURE_IMAGE_PICKER = 2;
    static final int ACTION_SELECT_PICTURE_FILE_BROWSER = 3;
    /**
     * Code used by startConversion; a grant under this code continues into the conversion.
     */
    static final int ACTION_REQUEST_PERMISSIONS = 19;
    /**
     * Code used by requestWritePermission; a result under this code only reports a refusal.
     */
    protected static final int ACTION_REQUEST_WRITE_EXTERNAL_STORAGE = 17;


    public PictureThumbnailMakerFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the view, the MediaDB handle and the custom font, and wires the two main buttons; the
     * save dialog inserts into db, so it needs this method to have run first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_thumbnail_maker_picture, container, false);

        db = new MediaDB(getActivity());
        // Loads the typeface from the app's assets, so that font file must be packaged with the
        // app.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/font.ttf");
        ((Button) view.findViewById(R.id.select)).setKeepScreenOn(true);
        ((Button) view.findViewById(R.id.select)).setTypeface(tf);
        ((Button) view.findViewById(R.id.create)).setTypeface(tf);


        ((Button) view.findViewById(R.id.select)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The pressed button is hidden at once and shown again 50 ms later, right before
                // its action runs; the dialogs below use the same hide-then-act pattern with 50 or
                // 100 ms.
                v.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        selectPictureDialog();
                    }
                }, 50);

            }
        });

        ((Button) view.findViewById(R.id.create)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {

                    @SuppressLint("InlinedApi")
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        createThumbnail();
                    }

                }, 50);

            }
        });

        return view;
    }

    /**
     * Asks for external write permission on API 23 and above only, and only when it is not already
     * granted. It does not wait for the answer, so the caller goes on at once. The answer arrives
     * under code 17.
     */
    protected void requestWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ACTION_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Finds a name that is not yet taken in FileManager.getHOME() by appending a counter in
     * parentheses. The name is tested with the same home-plus-name concatenation that
     * convertInBackground uses for the destination, and the result is returned with the extension
     * attached.
     */
    public String getFileName(String user_choice, String extension) {
        // to make sure no duplicate file is created
        String file_name = user_choice;
        int count = 1;
        // Example: for "clip" and ".jpg", when clip.jpg and clip(1).jpg exist, the loop tests
        // both, then clip(2).jpg, which is free, so it returns "clip(2).jpg".
        while (new File(FileManager.getHOME() + file_name + extension).exists()) {
            file_name = user_choice + "(" + count + ")";
            count++;
        }
        file_name = file_name + extension;
        return file_name;
    }

    /**
     * Collects the file name, output format and size in a dialog. When all checks pass, it records
     * the file and starts the conversion. The dialog cannot be cancelled with back, so only the
     * cancel icon or a successful save closes it.
     */
    public void saveThumbnailDialog() {
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        d.setContentView(R.layout.dialog_save);
        d.setCancelable(false);
        // Copies the window's current attributes, widens them to full width and applies them once
        // the dialog is showing.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d.show();
        d.getWindow().setAttributes(lp);
        ((ImageView) d.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        d.dismiss();
                    }
                }, 100);

            }
        });

        ((CheckBox) d.findViewById(R.id.thumbnail_size)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checked means a custom size: the preset card is hidden and the two number fields
                // are shown; unchecking hides the fields and clears them, so old numbers are never
                // read later.
                if (isChecked) {
                    ((CardView) d.findViewById(R.id.thumbnail_size_container)).setVisibility(View.GONE);
                    ((TextView) d.findViewById(R.id.thumbnail_height)).setVisibility(View.VISIBLE);
                    ((TextView) d.findViewById(R.id.thumbnail_width)).setVisibility(View.VISIBLE);
                } else {
                    ((CardView) d.findViewById(R.id.thumbnail_size_container)).setVisibility(View.VISIBLE);
                    ((TextView) d.findViewById(R.id.thumbnail_height)).setVisibility(View.GONE);
                    ((TextView) d.findViewById(R.id.thumbnail_width)).setVisibility(View.GONE);
                    ((TextView) d.findViewById(R.id.thumbnail_height)).setText("");
                    ((TextView) d.findViewById(R.id.thumbnail_width)).setText("");
                }
            }
        });


        ((ImageView) d.findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        // The format is taken by spinner position from R.array.thumbnail_formats,
                        // the same array whose entries 0 to 3 the task compares EXTENSION with.
                        String FILE_NAME = ((TextView) d.findViewById(R.id.name)).getText().toString();
                        String[] picture_extensions = getResources().getStringArray(R.array.thumbnail_formats);
                        int picture_extension_position = ((Spinner) d.findViewById(R.id.thumbnail_formats)).getSelectedItemPosition();
                        EXTENSION = picture_extensions[picture_extension_position];
                        // Resetting here means a save that stops early on a check leaves the 100
                        // by 100 default, not a size from an earlier attempt.
                        THUMBNAIL_HEIGHT = 100;
                        THUMBNAIL_WIDTH = 100;
                        if (((CheckBox) d.findViewById(R.id.thumbnail_size)).isChecked()) {
                            // With a custom size, both fields must be filled; on an early return
                            // the dialog stays open so the user can correct them.
                            if (((TextView) d.findViewById(R.id.thumbnail_height)).getText().toString().isEmpty() || ((TextView) d.findViewById(R.id.thumbnail_width)).getText().toString().isEmpty()) {
                                show(getString(R.string.prompt_enter_resolution));
                                return;
                            } else if (((TextView) d.findViewById(R.id.thumbnail_height)).getText().toString().startsWith("0") || ((TextView) d.findViewById(R.id.thumbnail_width)).getText().toString().startsWith("0")) {
                                show(getString(R.string.prompt_enter_valid_resolution));
                                return;
                            } else {
                                THUMBNAIL_HEIGHT = Integer.parseInt(((TextView) d.findViewById(R.id.thumbnail_height)).getText().toString());
                                THUMBNAIL_WIDTH = Integer.parseInt(((TextView) d.findViewById(R.id.thumbnail_width)).getText().toString());
                            }
                        } else {
                            // For a preset, the selected entry's text is passed to
                            // Utility.getHeight and Utility.getWidth and the results are converted
                            // to ints.
                            String resolution = ((Spinner) d.findViewById(R.id.thumbnail_sizes)).getSelectedItem().toString();
                            THUMBNAIL_HEIGHT = Integer.valueOf(Utility.getHeight(resolution));
                            THUMBNAIL_WIDTH = Integer.valueOf(Utility.getWidth(resolution));
                        }
                        // The name must be non-empty and contain neither '/' nor '"'. The record
                        // is inserted before the conversion starts, so it exists whatever the
                        // outcome. The dialog is dismissed after startConversion returns.
                        if (FILE_NAME.length() != 0) {
                            if (!FILE_NAME.contains("/") && !FILE_NAME.contains("\"")) {
                                STORAGE_NAME = getFileName(FILE_NAME, EXTENSION);
                                Media m = new Media();
                                // Only the de-duplicated name relative to the home directory is
                                // stored, not the full destination path.
                                m.MEDIA_FILE_PATH = STORAGE_NAME;
                                db.insertMedia(m);
                                startConversion();
                                d.dismiss();
                            } else {
                                show("Invalid name! . Cannot contain '/' or '' characters.");
                            }
                        } else {
                            show("Enter Thumbnail Name.");
                        }
                    }
                }, 100);
            }
        });
    }

    /**
     * Builds the destination as home directory plus STORAGE_NAME and passes width before height.
     * It reads fields that the save dialog sets, so it must run after a save.
     */
    public void convertInBackground() {
        new CreateThumbnail(FileManager.getHOME() + STORAGE_NAME, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT).execute();
    }

    /**
     * Shows the source options as a full-width dialog. Each option closes it and then opens its
     * picker after a short delay.
     */
    public void selectPictureDialog() {
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_select_picture_options);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d.show();
        d.getWindow().setAttributes(lp);

        ((ImageView) d.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        d.dismiss();
                    }
                }, 100);

            }
        });

        ((CardView) d.findViewById(R.id.file_browser)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        d.dismiss();

                        // The chosen file comes back in onActivityResult under
                        // ACTION_SELECT_PICTURE_FILE_BROWSER as a single URI in the result's data.
                        Intent i = new Intent(getActivity(), FilePickerActivity.class);
                        // One file, no folder creation, starting at external storage.
                        i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
                        i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
                        i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);
                        i.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());
                        startActivityForResult(i, ACTION_SELECT_PICTURE_FILE_BROWSER);
                    }
                }, 50);
            }
        });

        ((CardView) d.findViewById(R.id.pic_gallery_1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        d.dismiss();
                        selectPictureByImagePicker();
                    }
                }, 50);
            }
        });

        ((CardView) d.findViewById(R.id.pic_gallery_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        d.dismiss();
                        selectPictureByMediaChooser();
                    }
                }, 50);
            }
        });
    }

    /**
     * Opens the polypicker activity under request code ACTION_SELECT_PICTURE_IMAGE_PICKER, which is
     * handled in the second block of onActivityResult.
     */
    public void selectPictureByImagePicker() {
        // The permission prompt and the picker are started one right after the other, so the
        // picker opens whatever answer the user gives.
        requestWritePermission();
        Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
        // Limits the selection to one image through the picker's extra; the picked URIs come back
        // in the "selected_image_uris" array extra.
        intent.putExtra("nl.changer.polypicker.extra.selection_limit", 1);
        startActivityForResult(intent, ACTION_SELECT_PICTURE_IMAGE_PICKER);
    }


    /**
     * Uses the media chooser library, which sends its selection back as a broadcast rather than an
     * activity result. The method therefore registers a receiver on the activity and then starts
     * the chooser with plain startActivity.
     */
    public void selectPictureByMediaChooser() {
		IntentFilter mediaIntentFilter = new IntentFilter( "lNc_imageSelectedAction" );
		// Unregistering the previous receiver first keeps at most one registered, so one selection
		// is handled only once.
		if (receiver != null) getActivity().unregisterReceiver(receiver);
		getActivity().registerReceiver(receiver = new BroadcastReceiver()
	    {
	      @Override
	      public void onReceive( Context context, Intent intent )
	      {  
	          // Only the first path in the "list" extra is used; an empty list changes nothing,
	          // but the receiver still unregisters itself below.
	          if(intent.getStringArrayListExtra("list").size()>0){
	        	  String selected_picture_path = intent.getStringArrayListExtra("list").get(0);
	        	  
	        	  // The test is case-insensitive on the end of the path, so "/x/Holiday.PNG" is
	        	  // accepted as "png"; the same five endings are checked in every picker path.
	        	  if(selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("jpeg") || selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("jpg") || selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("png") || selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("bmp") || selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("webp"))
	        	  {
	        		  picture_path = selected_picture_path;
	                  display_name = selected_picture_path.substring(selected_picture_path.lastIndexOf("/")+1,selected_picture_path.length());

	    	          name = display_name.substring(0, display_name.lastIndexOf("."));
	    	          
	    	          ((TextView) view.findViewById(R.id.video_name)).setText(display_name);
						((LinearLayout)view.findViewById(R.id.description_holder)).setVisibility(View.VISIBLE);
	    	          ((ImageView) view.findViewById(R.id.picture)).setVisibility(View.INVISIBLE);
	    	          
	    	          //LOAD IMAGE IN IMAGE VIEW
	    	          ImageInternalFetcher imageFetcher=new ImageInternalFetcher(getActivity(), 500);
	    	          
	    	          
	    	          imageFetcher.loadImage(Uri.fromFile(new File(picture_path)), (ImageView) view.findViewById(R.id.clips));
	    	          
	        	  }
	        	  else
	        	  {
	        		  show(getString(R.string.prompt_accepted_files)+"\n\n"+getString(R.string.prompt_best_files));
	        	  }
	          }
	          // The receiver unregisters itself after its first broadcast, so each call of this
	          // method registers a fresh one; leaving the picker without sending
	          // "lNc_imageSelectedAction" keeps it registered until the next call unregisters it.
	          getActivity().unregisterReceiver(this);
	          receiver = null;
	      }
	    }, mediaIntentFilter);

		// The chooser is set up through static settings: images only, one selection, no camera
		// video view and a zero selected count, so nothing carries over from an earlier run.
		MediaChooser.setVideoSize(100);
		MediaChooser.setSelectionLimit(1);
		MediaChooser.showOnlyImageTab();
		MediaChooser.showCameraVideoView(false);
        MediaChooser.setSelectedMediaCount(0);
		Intent intent = new Intent(getActivity(), BucketHomeFragmentActivity.class);
		startActivity(intent);

    }

    /**
     * Opens the save dialog only once a picture has been selected; otherwise it prompts the user
     * to select one.
     */
    public void createThumbnail() {

        if (picture_path != null) {
            saveThumbnailDialog();
        } else
            show(getString(R.string.select_file_prompt_pictures));

    }

    /**
     * Below API 23, write access comes from the manifest, so the conversion starts at once.
     * Otherwise it starts only if the permission is already granted. If not, the conversion goes
     * on from onRequestPermissionsResult under code 19.
     */
    public void startConversion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // When a rationale should be shown, the message appears before the request is
                    // made again.
                    showNeedPermissionsMessage();
                }
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ACTION_REQUEST_PERMISSIONS);
            } else {
                convertInBackground();
            }
        } else
            convertInBackground();
    }

    /**
     * Handles the two request codes separately: code 19 decides whether the pending conversion
     * runs, and code 17 only warns on refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean userAllowed = false;

        // Example: results {GRANTED} give true and the conversion runs; {DENIED} or an empty array
        // give false and only the message is shown.
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            // An empty grantResults, as when the request is interrupted, counts as refused.
            userAllowed = grantResults.length > 0;
            for (int result : grantResults) {
                userAllowed &= result == PackageManager.PERMISSION_GRANTED;
            }

            if (userAllowed) {
                convertInBackground();
            } else {
                showNeedPermissionsMessage();
            }
        }

        if (requestCode == ACTION_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // Starting at true means an empty result array under code 17 counts as allowed, so no
            // message appears.
            userAllowed = true;
            for (int result : grantResults) {
                userAllowed &= result == PackageManager.PERMISSION_GRANTED;
            }

            if (!userAllowed) {
                showNeedPermissionsMessage();
            }
        }
    }

    private void showNeedPermissionsMessage() {
        show(getString(R.string.nnf_permission_external_write_denied));
    }

    public void rateUs() {
        String url = getString(R.string.rate_us);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    public void moreApps() {
        String url = getString(R.string.more_apps);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * One-button alert used for every validation, permission and failure message in this fragment.
     */
    protected void show(final String message) {
        new AlertDialog.Builder(getActivity()).setMessage(message)
                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Checks four request codes in independent blocks. Each block that accepts a picture sets
     * picture_path, display_name and name and refreshes the preview the same way the broadcast
     * receiver does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // IMAGE GALLERY:
        if (requestCode == ACTION_SELECT_PICTURE_GALLERY && resultCode == Activity.RESULT_OK && null != data) {
            // Turns the content URI into a file path by reading the MediaStore DATA column from
            // the first row of the query result.
            Uri selected_picture_path_raw = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(selected_picture_path_raw,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String selected_picture_path = cursor.getString(columnIndex);

            cursor.close();

            // Any exception while applying the gallery selection is printed and not rethrown, so
            // the user gets no message.
            try {
                if (selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("jpeg") || selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("jpg") || selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("png") || selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("bmp") || selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("webp")) {
                    picture_path = selected_picture_path;

                    display_name = selected_picture_path.substring(selected_picture_path.lastIndexOf("/") + 1, selected_picture_path.length());
                    name = display_name.substring(0, display_name.lastIndexOf("."));

                    ((TextView) view.findViewById(R.id.video_name)).setText(display_name);
					((LinearLayout)view.findViewById(R.id.description_holder)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.picture)).setVisibility(View.INVISIBLE);

                    //LOAD IMAGE IN IMAGE VIEW
                    ImageInternalFetcher imageFetcher=new ImageInternalFetcher(getActivity(), 500);


                    imageFetcher.loadImage(Uri.fromFile(new File(picture_path)), (ImageView) view.findViewById(R.id.clips));

                } else {
                    show(getString(R.string.prompt_accepted_files) + "\n\n" + getString(R.string.prompt_best_files));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (resultCode == Activity.RESULT_OK && requestCode == ACTION_SELECT_PICTURE_IMAGE_PICKER && null != data) {
            String selected_picture_path;
            Parcelable[] parcelableUris = data.getParcelableArrayExtra("nl.changer.polypicker.extra.selected_image_uris");

            //Java doesn't allow array casting, this is a little hack
            if(parcelableUris == null) return;
            // System.arraycopy checks each element's type at run time, so every element of the
            // extra must be a Uri.
            Uri[] uris = new Uri[parcelableUris.length];
            System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);


            if(uris != null) {
                // the last selected image is used
                Uri picture_path_uri = null;
                for (Uri uri : uris) {
                    picture_path_uri = uri;
                }
                if (picture_path_uri != null) {
                    selected_picture_path = Uri.decode(picture_path_uri.toString());
                    if(selected_picture_path.contains("file://")){
                        selected_picture_path = selected_picture_path.replace("file://", "");
                    }
                    if(selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("jpeg") || selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("jpg") || selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("png") || selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("bmp") || selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("webp"))
                    {
                        picture_path = selected_picture_path;
                        display_name = selected_picture_path.substring(selected_picture_path.lastIndexOf("/")+1,selected_picture_path.length());

                        name = display_name.substring(0, display_name.lastIndexOf("."));

                        ((TextView) view.findViewById(R.id.video_name)).setText(display_name);
						((LinearLayout)view.findViewById(R.id.description_holder)).setVisibility(View.VISIBLE);
                        ((ImageView) view.findViewById(R.id.picture)).setVisibility(View.INVISIBLE);

                        //LOAD IMAGE IN IMAGE VIEW
                        ImageInternalFetcher imageFetcher=new ImageInternalFetcher(getActivity(), 500);


                        imageFetcher.loadImage(Uri.fromFile(new File(picture_path)), (ImageView) view.findViewById(R.id.clips));

                    }
                    else
                    {
                        show(getString(R.string.prompt_accepted_files)+"\n\n"+getString(R.string.prompt_best_files));
                    }
                }
            }
        }
        if (requestCode == ACTION_SELECT_PICTURE_FILE_BROWSER && resultCode == Activity.RESULT_OK) {
            // The flag is read from the result intent with a default of false, so a result without
            // the extra is treated as a single file.
            if (!data.getBooleanExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false)) {
                String selected_picture_path;
				selected_picture_path = Uri.decode(data.getData().toString());
                if (selected_picture_path.contains("file://")) {
                    selected_picture_path = selected_picture_path.replace("file://", "");
                }
                if (selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("jpeg") || selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("jpg") || selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("png") || selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("bmp") || selected_picture_path.toLowerCase(Locale.getDefault()).endsWith("webp")) {
                    picture_path = selected_picture_path;
                    display_name = selected_picture_path.substring(selected_picture_path.lastIndexOf("/") + 1, selected_picture_path.length());

                    name = display_name.substring(0, display_name.lastIndexOf("."));

                    ((TextView) view.findViewById(R.id.video_name)).setText(display_name);
					((LinearLayout)view.findViewById(R.id.description_holder)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.picture)).setVisibility(View.INVISIBLE);

                    //LOAD IMAGE IN IMAGE VIEW
                    ImageInternalFetcher imageFetcher = new ImageInternalFetcher(getActivity(), 500);


                    imageFetcher.loadImage(Uri.fromFile(new File(picture_path)), (ImageView) view.findViewById(R.id.clips));

                } else {
                    show(getString(R.string.prompt_accepted_files) + "\n\n" + getString(R.string.prompt_best_files));
                }

            }
        }


    }

    // AsyncTask to create New Thumbnail
    public class CreateThumbnail extends AsyncTask<String, Integer, String> {
        /**
         * Holds the full destination path, the target size and the converted flag; doInBackground
         * sets the flag and onPostExecute reads it.
         */
        ProgressDialog progressDialog;
        String picture_destination = null;
        int thumbnail_width = 0;
        int thumbnail_height = 0;
        boolean converted = false;

        public CreateThumbnail(String picture_destination, int thumbnail_width, int thumbnail_height) {
            this.picture_destination = picture_destination;
            this.thumbnail_width = thumbnail_width;
            this.thumbnail_height = thumbnail_height;
        }

        /**
         * Shows a progress dialog that back cannot close. Its Stop button cancels the task with
         * interruption, and after a cancel AsyncTask skips onPostExecute, so neither success nor
         * failure is reported.
         */
        @Override
        protected void onPreExecute() {
            // Create progress dialog
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Creating Thumbnail" + "\nPlease wait...");
            progressDialog.setCancelable(false);

            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Stop!",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            CreateThumbnail.this.cancel(true);
                        }
                    });
            progressDialog.show();
        }


        /**
         * Picks the encoder by comparing EXTENSION, ignoring case, with entries 0 to 3 of the
         * format array. Each branch decodes the source again with Utility.getBitmap. picture_path
         * and EXTENSION are read from the fragment when this runs, not when the task was built. If
         * no entry matches, converted stays false and the failure prompt follows.
         */
        @Override
        protected String doInBackground(String... params) {
            // convert
            if (picture_path != null) {
                // JPG
                String[] picture_extensions = getResources().getStringArray(R.array.thumbnail_formats);

                if (EXTENSION.equalsIgnoreCase(picture_extensions[0])) {
                    converted = Utility.ToJPG(Utility.getBitmap(picture_path), picture_destination, thumbnail_width, thumbnail_height);
                }
                // PNG
                if (EXTENSION.equalsIgnoreCase(picture_extensions[1])) {
                    converted = Utility.ToPNG(Utility.getBitmap(picture_path), picture_destination, thumbnail_width, thumbnail_height);
                }

                // BMP
                if (EXTENSION.equalsIgnoreCase(picture_extensions[2])) {
                    converted = Utility.ToBMP(Utility.getBitmap(picture_path), picture_destination, thumbnail_width, thumbnail_height);
                }

                // WEBP
                if (EXTENSION.equalsIgnoreCase(picture_extensions[3])) {
                    converted = Utility.ToWEBP(Utility.getBitmap(picture_path), picture_destination, thumbnail_width, thumbnail_height);
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after the work. On success it opens the conversions screen
         * through the shared HomeActivityContext and passes the new file to Utility.updateMediaDB;
         * otherwise it shows the conversion-failed prompt.
         */
        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);
            progressDialog.dismiss();
            if (converted) {
                HomeActivityContext.instance().activity.openConversions();
                Utility.updateMediaDB(getActivity(), picture_destination);
            } else {
                show(getString(R.string.prompt_conversion_failed));
            }
        }

    }
}
