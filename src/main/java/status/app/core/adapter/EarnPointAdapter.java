/*
 * A RecyclerView adapter that binds each PointDetail in the given list to one row, showing its
 * title and point as text. The list is held as passed, not copied, so a caller that changes it
 * must notify the adapter.
 */
package status.app.core.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.solvarex.status_video.R;

import java.util.List;

import status.app.core.item.PointDetail;

/**
 * Shows each way to earn points as a row of title and point.
 */
public class EarnPointAdapter extends RecyclerView.Adapter<EarnPointAdapter.ViewHolder> {

    private final Activity activity;
    private final List<PointDetail> pointDetailList;

    public EarnPointAdapter(Activity activity, List<PointDetail> pointDetailList) {
        this.activity = activity;
        this.pointDetailList = pointDetailList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies the layout params, but attach is false because RecyclerView adds the
        // row itself.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.earn_point_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.title.setText(pointDetailList.get(position).getTitle());
        // point is a String, so setText shows it as text rather than treating it as a resource id,
        // as it would an int.
        holder.point.setText(pointDetailList.get(position).getPoint());
    }

    @Override
    public int getItemCount() {
        return pointDetailList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Both views are looked up once per row, so binding does no findViewById.
         */
        private final MaterialTextView title, point;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textView_title_ep_adapter);
            point = itemView.findViewById(R.id.textView_point_ep_adapter);
        }
    }
}
