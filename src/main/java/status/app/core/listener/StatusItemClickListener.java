/*
 * A callback for a tap on a status item, carrying its position, path and user fields.
 */
package status.app.core.listener;

public interface StatusItemClickListener {

    void onItemClick(int position, String path, String userId, String userName, String statusId, String follow);
}
