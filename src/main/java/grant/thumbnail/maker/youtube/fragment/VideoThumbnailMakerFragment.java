/*
 * Lets the user pick a video, move a seek bar to a second of it, and save the frame at that second
 * as an image file of a chosen format and size. A video arrives by one of three routes (a chooser
 * broadcast, a gallery result or a file-browser result), and each accepted one sets video_path,
 * display_name and name and then calls setupClipUI. The create button opens the save dialog, which
 * fills EXTENSION, the thumbnail size and STORAGE_NAME and records the file in MediaDB.
 * startConversion then clears the write permission and hands the frame at SELECTED_PICTURE_INDEX
 * to the CreateThumbnail task. onResume rebuilds the preview from these shared fields.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.learnncode.mediachooser.MediaChooser;
import com.learnncode.mediachooser.activity.BucketHomeFragmentActivity;
import com.nononsenseapps.filepicker.FilePickerActivity;

import grant.thumbnail.maker.youtube.R;
import grant.thumbnail.maker.youtube.VideoPlayerActivity;
import grant.thumbnail.maker.youtube.cache.HomeActivityContext;
import grant.thumbnail.maker.youtube.db.MediaDB;
import grant.thumbnail.maker.youtube.model.Media;
import grant.thumbnail.maker.youtube.utility.FileManager;
import grant.thumbnail.maker.youtube.utility.Utility;

import java.io.File;
import java.util.Locale;

public class VideoThumbnailMakerFragment extends Fragment {
    /**
     * Font loaded from assets in onCreateView and applied to the select and create buttons.
     */
    Typeface tf;
    /**
     * Inflated root layout; every later findViewById goes through it, so UI-touching methods need
     * onCreateView to have run first.
     */
    View view;
    /**
     * File name with extension but no directory, set by the save dialog and joined to
     * FileManager.getHOME() when converting; null until the first save.
     */
    String STORAGE_NAME = null;

    /**
     * Holds one entry of the thumbnail_formats array once a save is made; CreateThumbnail reads it
     * when it runs, not when it is built, to pick the encoder.
     */
    String EXTENSION = ".jpg";
    /**
     * Output size in pixels; each save resets both to 100 before the custom or preset size
     * replaces them.
     */
    int THUMBNAIL_HEIGHT = 100, THUMBNAIL_WIDTH = 100;

    /**
     * Both values are in seconds. The length comes from Utility.getVideoDurationInSeconds, and the
     * picture index is multiplied by 1000 before reaching getClip, so an index of 7 asks for the
     * frame at 7000.
     */
    int SELECTED_VIDEO_LENGTH = 0, SELECTED_PICTURE_INDEX = 0;
    /**
     * video_path stays null until a video is accepted, and that null check gates the preview tap,
     * createThumbnail and onResume. For "/sdcard/Movies/trip.mp4", display_name becomes "trip.mp4"
     * and name becomes "trip".
     */
    String video_path = null, file_name = "", display_name = "", name = "";
    MediaDB db = null;
    /**
     * Chooser receiver; it is non-null only while a chooser launch is waiting for its broadcast.
     */
    BroadcastReceiver receiver = null;

    /**
     * Request codes: the two selection codes separate the branches of onActivityResult.
     * ACTION_REQUEST_PERMISSIONS continues into conversion, while
     * ACTION_REQUEST_WRITE_EXTERNAL_STORAGE, asked at start-up, only warns when refused.
     */
    final static int ACTION_SELECT_VIDEO_GALLERY = 0x01;
    final static int ACTION_SELECT_VIDEO_FILE_BROWSER = 0x03;
    final static int ACTION_REQUEST_PERMISSIONS = 0x13;
    protected static final int ACTION_REQUEST_WRITE_EXTERNAL_STORAGE = 0x11;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_thumbnail_maker, container, false);
        // Asks for write access as soon as the view is built, before any conversion is attempted.
        requestWritePermission();
        db = new MediaDB(getActivity());

        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/font.ttf");

        ((Button) view.findViewById(R.id.select)).setKeepScreenOn(true);
        ((Button) view.findViewById(R.id.select)).setTypeface(tf);
        ((Button) view.findViewById(R.id.create)).setTypeface(tf);

        ((Button) view.findViewById(R.id.select)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The view is hidden and shown again 50 ms later before its action runs, giving a
                // short blink as click feedback; the other buttons in this file use the same
                // pattern.
                v.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        selectVideoDialog();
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
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        createThumbnail();
                    }
                }, 50);
            }
        });

        ((RelativeLayout) view.findViewById(R.id.video)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        // A tap on the preview plays the chosen video, with name as its title; the
                        // tap does nothing while no video is chosen.
                        if (video_path != null) {
                            Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
                            i.putExtra("url", video_path);
                            i.putExtra("title", name);
                            startActivity(i);
                        }
                    }
                }, 50);
            }
        });

        return view;
    }

    /**
     * Runtime permission checks only exist from API 23 on. The answer arrives in
     * onRequestPermissionsResult under ACTION_REQUEST_WRITE_EXTERNAL_STORAGE.
     */
    protected void requestWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkStorage = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkStorage != PackageManager.PERMISSION_GRANTED)
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ACTION_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Finds the first free name in the home directory by appending "(n)", and returns the name
     * with its extension but without the directory. For "clip" and ".png", with clip.png and
     * clip(1).png already present, it checks clip.png, then clip(1).png, then clip(2).png, and
     * returns "clip(2).png".
     */
    public String getFileName(String user_choice, String extension) {
        String file_name = user_choice;
        // The home prefix is joined directly to the name, exactly as convertInBackground joins it
        // to STORAGE_NAME.
        File external_storage = new File(FileManager.getHOME() + file_name + extension);
        int count = 1;
        while (external_storage.exists()) {
            file_name = user_choice + "(" + count + ")";
            external_storage = new File(FileManager.getHOME() + file_name + extension);
            count++;
        }
        return file_name + extension;
    }

    /**
     * Collects the format, size and name for one save. The dialog cannot be cancelled, so only the
     * cancel icon or a save that passes every check closes it.
     */
    public void saveThumbnailDialog() {
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard hidden when the dialog first opens.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        d.setContentView(R.layout.dialog_save);
        d.setCancelable(false);

        // The layout attributes are copied from the window, widened to full screen width and
        // applied once the dialog is shown.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;

        d.show();
        d.getWindow().setAttributes(lp);

        ((ImageView) d.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        d.dismiss();
                    }
                }, 100);
            }
        });

        ((CheckBox) d.findViewById(R.id.thumbnail_size)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means a custom size: the preset list is hidden and the height and width
                // fields are shown. Unchecking clears the fields, so checking again starts from
                // empty.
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
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        // The name is read here but only checked after the size has passed its
                        // checks.
                        String FILE_NAME = ((TextView) d.findViewById(R.id.name)).getText().toString();

                        String[] picture_extensions = getResources().getStringArray(R.array.thumbnail_formats);
                        int picture_extension_position = ((Spinner) d.findViewById(R.id.thumbnail_formats)).getSelectedItemPosition();
                        // The spinner position indexes thumbnail_formats, so the spinner has to
                        // list the same formats in the same order.
                        EXTENSION = picture_extensions[picture_extension_position];

                        // Default size for this save; each branch below either replaces it or
                        // returns before the values are used.
                        THUMBNAIL_HEIGHT = 100;
                        THUMBNAIL_WIDTH = 100;

                        if (((CheckBox) d.findViewById(R.id.thumbnail_size)).isChecked()) {
                            // An empty height or width stops the save with a prompt and leaves the
                            // dialog open for correction.
                            if (((TextView) d.findViewById(R.id.thumbnail_height)).getText().toString().isEmpty() ||
                                    ((TextView) d.findViewById(R.id.thumbnail_width)).getText().toString().isEmpty()) {
                                show(getString(R.string.prompt_enter_resolution));
                                return;
                            }
                            // Any value that starts with "0", such as "0" or "064", is refused
                            // before parsing.
                            if (((TextView) d.findViewById(R.id.thumbnail_height)).getText().toString().startsWith("0") ||
                                    ((TextView) d.findViewById(R.id.thumbnail_width)).getText().toString().startsWith("0")) {
                                show(getString(R.string.prompt_enter_valid_resolution));
                                return;
                            }
                            THUMBNAIL_HEIGHT = Integer.parseInt(((TextView) d.findViewById(R.id.thumbnail_height)).getText().toString());
                            THUMBNAIL_WIDTH = Integer.parseInt(((TextView) d.findViewById(R.id.thumbnail_width)).getText().toString());
                        } else {
                            // The preset string is split into height and width by
                            // Utility.getHeight and Utility.getWidth.
                            String resolution = ((Spinner) d.findViewById(R.id.thumbnail_sizes)).getSelectedItem().toString();
                            THUMBNAIL_HEIGHT = Integer.valueOf(Utility.getHeight(resolution));
                            THUMBNAIL_WIDTH = Integer.valueOf(Utility.getWidth(resolution));
                        }

                        // A blank name, or a name containing "/" or a double quote, gets a prompt
                        // and the dialog stays open.
                        if (FILE_NAME.length() != 0) {
                            if (!FILE_NAME.contains("/") && !FILE_NAME.contains("\"")) {
                                // The name is made unique, then recorded in the database before
                                // conversion starts.
                                STORAGE_NAME = getFileName(FILE_NAME, EXTENSION);

                                Media m = new Media();
                                m.MEDIA_FILE_PATH = STORAGE_NAME;
                                db.insertMedia(m);

                                // startConversion may convert at once or wait for the permission
                                // callback; either way the dialog closes here.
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
     * The frame is taken on the calling thread at SELECTED_PICTURE_INDEX seconds, so an index of
     * 12 fetches 12000. Only the encoding and writing run in CreateThumbnail. Both startConversion
     * and the permission callback reach this method.
     */
    public void convertInBackground() {
        Bitmap image = Utility.getClip(SELECTED_PICTURE_INDEX * 1000, video_path);
        new CreateThumbnail(image, FileManager.getHOME() + STORAGE_NAME, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT).execute();
    }

    /**
     * Offers two sources for a video, the chooser library and a file browser; each option closes
     * this dialog before it launches its screen.
     */
    public void selectVideoDialog() {
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_select_video_options);


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;

        d.show();
        d.getWindow().setAttributes(lp);

        ((ImageView) d.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        d.dismiss();
                    }
                }, 100);
            }
        });

        ((CardView) d.findViewById(R.id.video_gallery)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        d.dismiss();
                        selectVideo();
                    }
                }, 50);
            }
        });

        ((CardView) d.findViewById(R.id.file_browser)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        d.dismiss();

                        // Configures the picker for a single file, with no folder creation and
                        // files only, starting at the external storage root; the result returns to
                        // onActivityResult under ACTION_SELECT_VIDEO_FILE_BROWSER.
                        final Intent i = new Intent(getActivity(), FilePickerActivity.class);
                        i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
                        i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
                        i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);
                        i.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());

                        startActivityForResult(i, ACTION_SELECT_VIDEO_FILE_BROWSER);
                    }
                }, 50);
            }
        });

    }

    /**
     * The chooser library reports its choice by a broadcast carrying a "list" extra, not by an
     * activity result, so the receiver is registered before the chooser screen starts.
     */
    public void selectVideo() {
        IntentFilter mediaIntentFilter = new IntentFilter("lNc_videoSelectedAction");
        // A receiver left registered by a chooser closed without a choice is dropped first.
        if (receiver != null) getActivity().unregisterReceiver(receiver);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the first path is used, which matches the selection limit of 1 set below.
                if (intent.getStringArrayListExtra("list").size() > 0) {
                    String videoPath = intent.getStringArrayListExtra("list").get(0);
                    // Paths are lower-cased before the suffix test, so "CLIP.MP4" is accepted as
                    // well; other suffixes get the accepted-formats prompt.
                    if (videoPath.toLowerCase(Locale.getDefault()).endsWith("mp4") ||
                            videoPath.toLowerCase(Locale.getDefault()).endsWith("mkv") ||
                            videoPath.toLowerCase(Locale.getDefault()).endsWith("avi") ||
                            videoPath.toLowerCase(Locale.getDefault()).endsWith("mov") ||
                            videoPath.toLowerCase(Locale.getDefault()).endsWith("wmv") ||
                            videoPath.toLowerCase(Locale.getDefault()).endsWith("3gp")) {

                        video_path = videoPath;
                        // Text after the last "/" gives the display name, and text before its last
                        // "." gives name.
                        display_name = video_path.substring(video_path.lastIndexOf("/") + 1, video_path.length());
                        name = display_name.substring(0, display_name.lastIndexOf("."));

                        ((TextView) view.findViewById(R.id.video_name)).setText(display_name);

                        ((LinearLayout) view.findViewById(R.id.description_holder)).setVisibility(View.VISIBLE);
                        ((LinearLayout) view.findViewById(R.id.seek_holder)).setVisibility(View.VISIBLE);

                        setupClipUI();
                    } else {
                        show(getString(R.string.prompt_accepted_files) + "\n\n" + getString(R.string.prompt_best_files));
                    }
                }
                // The receiver unregisters itself after any broadcast, accepted or not, and clears
                // the field so the next selectVideo does not unregister it a second time.
                getActivity().unregisterReceiver(this);
                receiver = null;
            }
        };
        getActivity().registerReceiver(receiver, mediaIntentFilter);
        // The MediaChooser settings are static calls, so they are applied again before each
        // launch: one video, video tab only, no camera view, and a selected count reset to zero.
        MediaChooser.setVideoSize(5000);
        MediaChooser.setSelectionLimit(1);
        MediaChooser.showOnlyVideoTab();
        MediaChooser.showCameraVideoView(false);
        MediaChooser.setSelectedMediaCount(0);
        Intent intent = new Intent(getActivity(), BucketHomeFragmentActivity.class);
        startActivity(intent);
    }

    /**
     * The save dialog opens only after a video has been accepted; otherwise the user is prompted
     * to select a file.
     */
    public void createThumbnail() {
        if (video_path != null) {
            saveThumbnailDialog();
        } else {
            show(getString(R.string.select_file_prompt));
        }
    }

    /**
     * From API 23 on, a missing grant triggers a request whose answer continues in
     * onRequestPermissionsResult under ACTION_REQUEST_PERMISSIONS. When a rationale is due, the
     * message is shown and the request is still made. Below API 23 the code converts straight
     * away.
     */
    public void startConversion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkStorage = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkStorage != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showNeedPermissionsMessage();
                }
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ACTION_REQUEST_PERMISSIONS);
            } else {
                convertInBackground();
            }
        } else {
            convertInBackground();
        }
    }

    private void showNeedPermissionsMessage() {
        show(getString(R.string.nnf_permission_external_write_denied));
    }

    /**
     * Opens the URL stored in the rate_us string with an ACTION_VIEW intent; moreApps does the
     * same with more_apps.
     */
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
     * The one alert helper for every prompt in this class, with a single Okay button that closes
     * it.
     */
    protected void show(String message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Sizes the seek bar to the video length in seconds, so each step is one second, and sets
     * progress back to 0. The preview frame at one second is loaded only when the length is
     * positive. onResume restores the chosen position afterwards.
     */
    public void setupClipUI() {
        SELECTED_VIDEO_LENGTH = Utility.getVideoDurationInSeconds(getActivity(), video_path);

        if (SELECTED_VIDEO_LENGTH > 0) {
            ((ImageView) view.findViewById(R.id.clips)).setImageBitmap(Utility.getClip(1000, video_path));
        }

        ((TextView) view.findViewById(R.id.film_length)).setText(Utility.getTimeDisplay(SELECTED_VIDEO_LENGTH));

        ((SeekBar) view.findViewById(R.id.video_length)).setMax(SELECTED_VIDEO_LENGTH);
        ((SeekBar) view.findViewById(R.id.video_length)).setProgress(0);

        ((SeekBar) view.findViewById(R.id.video_length)).getProgressDrawable().setColorFilter(Color.parseColor(getString(R.color.colorPrimary)), PorterDuff.Mode.SRC_IN);

        ((SeekBar) view.findViewById(R.id.video_length)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The frame is fetched only when the touch ends, so one drag decodes one frame rather
            // than one per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();

                // Keeps progress within 0 and the length before it is stored as the picture index
                // and used for the time label and frame.
                if (progress > SELECTED_VIDEO_LENGTH) {
                    progress = SELECTED_VIDEO_LENGTH;
                }
                if (progress < 0) {
                    progress = 0;
                }

                SELECTED_PICTURE_INDEX = progress;

                ((TextView) view.findViewById(R.id.start_point)).setText(Utility.getTimeDisplay(progress));

                ((ImageView) view.findViewById(R.id.clips)).setImageBitmap(Utility.getClip(progress * 1000, video_path));
            }
        });
    }

    /**
     * Returning from the chooser, the file picker or the player lands here. setupClipUI resets the
     * seek bar to 0, so the stored index is clamped to the new length and put back: an index of 90
     * with a length of 60 becomes 60.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (video_path != null) {
            setupClipUI();

            int progress = SELECTED_PICTURE_INDEX;

            if (progress > SELECTED_VIDEO_LENGTH) {
                progress = SELECTED_VIDEO_LENGTH;
            }
            if (progress < 0) {
                progress = 0;
            }

            SELECTED_PICTURE_INDEX = progress;

            ((TextView) view.findViewById(R.id.start_point)).setText(Utility.getTimeDisplay(progress));

            ((ImageView) view.findViewById(R.id.clips)).setImageBitmap(Utility.getClip(progress * 1000, video_path));
            ((SeekBar) view.findViewById(R.id.video_length)).setProgress(progress);


            ((TextView) view.findViewById(R.id.video_name)).setText(display_name);

            ((LinearLayout) view.findViewById(R.id.description_holder)).setVisibility(View.VISIBLE);
            ((LinearLayout) view.findViewById(R.id.seek_holder)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery branch turns the content Uri into a file path through the MediaStore DATA
        // column, reading the first row.
        if (requestCode == ACTION_SELECT_VIDEO_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedVideoPath = data.getData();

            String[] filePathColumn = {MediaStore.Video.Media.DATA};

            Cursor cursor = getActivity().getContentResolver().query(selectedVideoPath, filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String videoPath = cursor.getString(columnIndex);
            cursor.close();

            // Exceptions while handling the path, such as a null path or a file name without a
            // ".", which makes the substring call throw, are printed and the choice is ignored.
            try {
                if (videoPath.toLowerCase(Locale.getDefault()).endsWith("mp4") ||
                        videoPath.toLowerCase(Locale.getDefault()).endsWith("mkv") ||
                        videoPath.toLowerCase(Locale.getDefault()).endsWith("avi") ||
                        videoPath.toLowerCase(Locale.getDefault()).endsWith("mov") ||
                        videoPath.toLowerCase(Locale.getDefault()).endsWith("wmv") ||
                        videoPath.toLowerCase(Locale.getDefault()).endsWith("3gp")) {
                    video_path = videoPath;
                    display_name = video_path.substring(video_path.lastIndexOf("/") + 1, video_path.length());
                    name = display_name.substring(0, display_name.lastIndexOf("."));

                    ((TextView) view.findViewById(R.id.video_name)).setText(display_name);

                    ((LinearLayout) view.findViewById(R.id.description_holder)).setVisibility(View.VISIBLE);
                    ((LinearLayout) view.findViewById(R.id.seek_holder)).setVisibility(View.VISIBLE);

                    setupClipUI();
                } else {
                    show(getString(R.string.prompt_accepted_files) + "\n\n" + getString(R.string.prompt_best_files));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (requestCode == ACTION_SELECT_VIDEO_FILE_BROWSER && resultCode == Activity.RESULT_OK && !data.getBooleanExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false)) {
            String videoPath = Uri.decode(data.getData().toString());
            if (videoPath.contains("file://")) {
                videoPath = videoPath.replace("file://", "");
            }
            if (videoPath.toLowerCase(Locale.getDefault()).endsWith("mp4") ||
                    videoPath.toLowerCase(Locale.getDefault()).endsWith("mkv") ||
                    videoPath.toLowerCase(Locale.getDefault()).endsWith("avi") ||
                    videoPath.toLowerCase(Locale.getDefault()).endsWith("mov") ||
                    videoPath.toLowerCase(Locale.getDefault()).endsWith("wmv") ||
                    videoPath.toLowerCase(Locale.getDefault()).endsWith("3gp")) {
                video_path = videoPath;
                display_name = video_path.substring(video_path.lastIndexOf("/") + 1, video_path.length());
                name = display_name.substring(0, display_name.lastIndexOf("."));

                ((TextView) view.findViewById(R.id.video_name)).setText(display_name);

                ((LinearLayout) view.findViewById(R.id.description_holder)).setVisibility(View.VISIBLE);
                ((LinearLayout) view.findViewById(R.id.seek_holder)).setVisibility(View.VISIBLE);

                setupClipUI();
            } else {
                show(getString(R.string.prompt_accepted_files) + "\n\n" + getString(R.string.prompt_best_files));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // This code belongs to the request made by startConversion, so a full grant resumes the
        // conversion that was waiting.
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            // An empty result array, as when the request is interrupted, counts as refused.
            boolean userAllowed = grantResults.length > 0;

            // The grant is treated as allowed only if every returned result is granted.
            for (int result : grantResults) {
                userAllowed &= (result == PackageManager.PERMISSION_GRANTED);
            }

            if (userAllowed) {
                convertInBackground();
            } else {
                showNeedPermissionsMessage();
            }
        }

        // The start-up request only warns on refusal. Its flag starts true, so an empty result
        // shows no warning.
        if (requestCode == ACTION_REQUEST_WRITE_EXTERNAL_STORAGE) {
            boolean userAllowed = true;

            for (int result : grantResults) {
                userAllowed &= (result == PackageManager.PERMISSION_GRANTED);
            }

            if (!userAllowed) {
                showNeedPermissionsMessage();
            }
            return;
        }
    }

    /**
     * Inner task that uses the fragment's activity, resources and EXTENSION. The frame and the
     * destination are handed over when the task is built.
     */
    public class CreateThumbnail extends AsyncTask<String, Integer, String> {

        Bitmap image = null;
        String picture_destination = null;
        int thumbnail_width = 0;
        int thumbnail_height = 0;
        /**
         * Set by doInBackground and read in onPostExecute to choose between opening the
         * conversions screen and the failure prompt.
         */
        boolean converted = false;

        ProgressDialog progressDialog;

        public CreateThumbnail(Bitmap image, String picture_destination, int thumbnail_width, int thumbnail_height) {
            this.image = image;
            this.picture_destination = picture_destination;
            this.thumbnail_width = thumbnail_width;
            this.thumbnail_height = thumbnail_height;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be dismissed with back. Stop closes it and cancels the task with
            // interruption, and a cancelled AsyncTask skips onPostExecute, so neither result path
            // runs.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Creating Thumbnail" + "\nPlease wait...");
            progressDialog.setCancelable(false);

            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    "Stop!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            CreateThumbnail.this.cancel(true);
                        }
                    });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The encoder is chosen by matching EXTENSION against thumbnail_formats positions 0 to
            // 3: JPG, PNG, BMP, then WEBP. If the frame is null or nothing matches, converted
            // stays false.
            if (image != null) {
                String[] picture_extensions = getResources().getStringArray(R.array.thumbnail_formats);
                if (EXTENSION.equalsIgnoreCase(picture_extensions[0])) {
                    converted = Utility.ToJPG(image, picture_destination, thumbnail_width, thumbnail_height);
                }
                if (EXTENSION.equalsIgnoreCase(picture_extensions[1])) {
                    converted = Utility.ToPNG(image, picture_destination, thumbnail_width, thumbnail_height);
                }
                if (EXTENSION.equalsIgnoreCase(picture_extensions[2])) {
                    converted = Utility.ToBMP(image, picture_destination, thumbnail_width, thumbnail_height);
                }
                if (EXTENSION.equalsIgnoreCase(picture_extensions[3])) {
                    converted = Utility.ToWEBP(image, picture_destination, thumbnail_width, thumbnail_height);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);

            progressDialog.dismiss();

            // On success, the conversions screen is opened through the HomeActivityContext
            // instance, and Utility.updateMediaDB receives the full destination path.
            if (converted) {
                HomeActivityContext.instance().activity.openConversions();

                Utility.updateMediaDB(getActivity(), picture_destination);
            } else {
                show(getString(R.string.prompt_conversion_failed));
            }
        }
    }
}
