/*
 * Binds the saved-thumbnail records in medias to RecyclerView rows for MyThumbnailsFragment. Each
 * record's MEDIA_FILE_PATH is relative to FileManager.getHOME(): it is joined to that folder to
 * load the picture and read the file size, and shown as it stands as the row's name. A row's
 * delete button removes the file, then its MediaDB record, and then asks the fragment to refresh,
 * which is how the list and its empty prompt change; the adapter itself never edits medias.
 */
package grant.thumbnail.maker.youtube.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import grant.thumbnail.maker.youtube.R;
import grant.thumbnail.maker.youtube.db.MediaDB;
import grant.thumbnail.maker.youtube.fragment.MyThumbnailsFragment;
import grant.thumbnail.maker.youtube.model.Media;
import grant.thumbnail.maker.youtube.utility.FileManager;
import grant.thumbnail.maker.youtube.utility.Utility;

import java.util.ArrayList;

/**
 * One row a saved thumbnail: its picture, name and size, and a button that deletes it.
 */
public class MyThumbnailsAdapter extends RecyclerView.Adapter<MyThumbnailsAdapter.ViewHolder> {

    MyThumbnailsFragment fragment;
    ArrayList<Media> medias;

    public MyThumbnailsAdapter(MyThumbnailsFragment fragment, ArrayList<Media> medias) {
        this.fragment = fragment;
        this.medias = medias;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumbnail, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Media m = medias.get(position);
        // Captured by the delete listener; because every bind installs a new listener, a recycled
        // row always deletes the record it currently shows.
        final String file_path = FileManager.getHOME() + m.MEDIA_FILE_PATH;

        holder.picture.setImageBitmap(Utility.getBitmap(file_path));
        holder.name.setText(m.MEDIA_FILE_PATH);
        holder.size.setText(Utility.getFileSize(file_path));

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // File first, then the database row, then the fragment reloads the list so the
                // removed entry drops out.
                FileManager.deleteFile(file_path);
                new MediaDB(fragment.getActivity()).deleteMedia(m);
                fragment.refresh();
            }
        });
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView picture;
        TextView name, size;
        Button delete;

        ViewHolder(View view) {
            super(view);
            picture = (ImageView) view.findViewById(R.id.picture);
            name = (TextView) view.findViewById(R.id.name);
            size = (TextView) view.findViewById(R.id.size);
            delete = (Button) view.findViewById(R.id.delete);
        }
    }

}
