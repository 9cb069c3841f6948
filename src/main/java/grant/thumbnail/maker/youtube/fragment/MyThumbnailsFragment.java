/*
 * Shows the saved media items in a vertical list, with a prompt when there are none. onCreateView
 * inflates the layout and sets up the database helper, a font from assets and the RecyclerView.
 * onResume and refresh both call reloadItems, which reads all rows, reverses their order, drops
 * entries whose files are missing and installs a new adapter. Because reloadItems uses view, db
 * and rv, it can only run after onCreateView.
 */
package grant.thumbnail.maker.youtube.fragment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import grant.thumbnail.maker.youtube.R;
import grant.thumbnail.maker.youtube.adapter.MyThumbnailsAdapter;
import grant.thumbnail.maker.youtube.db.MediaDB;
import grant.thumbnail.maker.youtube.model.Media;
import grant.thumbnail.maker.youtube.utility.Utility;

import java.util.ArrayList;

public class MyThumbnailsFragment extends Fragment {
    
    View view;
    
    MediaDB db = null;
    ArrayList<Media> medias = null;
    
    Typeface tf = null;
        
    private RecyclerView rv = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        view = inflater.inflate(R.layout.fragment_my_thumbnails, container, false);
        
        this.db = new MediaDB(getActivity());
        this.tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/font.ttf");
        
        rv =  (RecyclerView) view.findViewById(R.id.rv);
        
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // so it can skip a layout pass.
        rv.setHasFixedSize(true);
                
        return view;
        
    }
    
    /**
     * Shows a modal message with a single "Okay" button that dismisses it.
     */
    protected void show(String message) {
        
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity()).setMessage(message).setNegativeButton("Okay", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            
             dialog.dismiss();
                
            }
        });
        
        ad.create().show();
        
    }
    
    /**
     * Rebuilds the list from the database on each call; the new adapter receives this fragment and
     * the reversed, filtered list.
     */
    public void reloadItems(){
        
        medias = db.getMedias();
        
        ArrayList<Media> media_items = Utility.reverseMedia(medias);
         
        rv.setAdapter(new MyThumbnailsAdapter(this,media_items));        
        ((TextView) view.findViewById(R.id.no_media_prompt)).setTypeface(tf);
       
        // The prompt is hidden when at least one item survives filtering and shown otherwise, so
        // rows whose files are gone count as empty.
        if(media_items.size() >=1){
            
            ((TextView) view.findViewById(R.id.no_media_prompt)).setVisibility(View.GONE);
            
        }else {
            
            ((TextView) view.findViewById(R.id.no_media_prompt)).setVisibility(View.VISIBLE);
            
        }
        
    
    }
    
    public void refresh(){
        
        reloadItems();
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up thumbnails that were saved or deleted while the fragment was not
        // visible.
        reloadItems();
    }

}
