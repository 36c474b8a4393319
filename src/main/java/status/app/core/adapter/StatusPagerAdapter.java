/*
 * A ViewPager adapter that makes one page for each file in the list: Glide loads the file into the
 * page's image. For any type other than "image", the play control passes a tap to the listener
 * with the page's position and the file path. Each page's view is its own key, compared by
 * identity and removed in destroyItem. The list is held as passed, so a caller that removes a file
 * calls notifyDataSetChanged and every page is rebuilt.
 */
package status.app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.solvarex.status_video.R;

import java.io.File;
import java.util.List;

import status.app.core.listener.StatusItemClickListener;

/**
 * One page a file: the image, or for a video its frame with a play control that calls the listener
 * with the page's position.
 */
public class StatusPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<File> files;
    private final StatusItemClickListener itemClickListener;
    private final String type;

    public StatusPagerAdapter(Context context, List<File> files, StatusItemClickListener itemClickListener, String type) {
        this.context = context;
        this.files = files;
        this.itemClickListener = itemClickListener;
        this.type = type;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    // Every page is made anew after notifyDataSetChanged, so a removed file's page is dropped.
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.status_pager_item, container, false);
        ImageView imageView = view.findViewById(R.id.imageView_status_pager);
        ImageView playView = view.findViewById(R.id.imageView_play_status_pager);
        // Glide also decodes a frame from a local video file, so the same call serves both types.
        Glide.with(context).load(files.get(position)).placeholder(R.drawable.placeholder_portable).into(imageView);
        if (type.equals("image")) {
            playView.setVisibility(View.GONE);
        } else {
            // The position is captured when the page is made, which stays correct because every
            // page is rebuilt after a change; only the path is filled in, and the other four
            // fields are empty.
            playView.setOnClickListener(v -> itemClickListener.onItemClick(position, files.get(position).toString(), "", "", "", ""));
        }
        // The pager expects instantiateItem to add the page view to the container itself.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
