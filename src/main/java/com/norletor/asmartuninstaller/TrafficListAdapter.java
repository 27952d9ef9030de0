/*
 * Binds each AppTrafficInfo in the list to a trafficrow layout. Each row shows the icon, the name
 * with total traffic, received and sent bytes, and 3G and Wi-Fi allowed or disallowed status.
 * getView reuses the recycled row when it is given one and picks theme-matched network icons from
 * view.themeId. When the view's sdkVersion is below Froyo, byte figures show the trafficNATxt
 * string instead of sizes.
 */
package com.norletor.asmartuninstaller;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class TrafficListAdapter extends ArrayAdapter {

			final AppTrafficView view;
			/**
			 * The list given to the super constructor, so getView reads the same entries the
			 * adapter holds.
			 */
			private List items;

			public TrafficListAdapter(AppTrafficView view, Context context, int textViewResourceId,
					List objects) {
				super(context, textViewResourceId, objects);
				this.view = view;
				items = objects;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				// A new row is inflated only when there is no recycled view to reuse.
				if (v == null) {
					LayoutInflater vi = (LayoutInflater) view
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.trafficrow, null);
				}

				AppTrafficInfo item = (AppTrafficInfo) items.get(position);
				
				// Only Theme_Sherlock counts as dark, which selects the holo_dark Wi-Fi and mobile
				// icons.
				boolean isDarkTheme = view.themeId == R.style.Theme_Sherlock ? true : false;

				// A null entry returns the row unchanged, so a recycled view keeps whatever it
				// last showed.
				if (item != null) {
					ImageView appIcon = (ImageView) v.findViewById(R.id.appIcon);
					TextView appName = (TextView) v.findViewById(R.id.appName);
					TextView appSize = (TextView) v.findViewById(R.id.appSize);
					TextView appInstall = (TextView) v.findViewById(R.id.appInstall);
					TextView status3G = (TextView) v.findViewById(R.id.status3G);
					TextView statusWIFI = (TextView) v.findViewById(R.id.statusWIFI);
					ImageView trafficMobileIcon = (ImageView) v.findViewById(R.id.trafficMobileIcon);
					ImageView trafficWIFIIcon = (ImageView) v.findViewById(R.id.trafficWifiIcon);

					if (appIcon != null) {
						appIcon.setImageDrawable(item.getIcon());
					}
					
					if (trafficWIFIIcon != null) {
						trafficWIFIIcon.setImageResource(isDarkTheme == false ? R.drawable.icon_wifi_holo_light : R.drawable.icon_wifi_holo_dark);
					}
					
					if (trafficMobileIcon != null) {
						trafficMobileIcon.setImageResource(isDarkTheme == false ? R.drawable.icon_mobile_holo_light : R.drawable.icon_mobile_holo_dark);
					}

					if (appName != null) {
						String txt = item.getAppName();
						// formatSize steps by 1024. For example, 1536 bytes gives a log ratio of
						// about 1.06, so group 1 and "1.5 KB". A value of zero or less shows "0".
						String appTraffic = AppUtils.formatSize(item.getTotalBytes());
						if (view.sdkVersion < Build.VERSION_CODES.FROYO) {
							appName.setText(txt + " (" + view.getResources().getString(R.string.trafficNATxt) + ")");
						} else {
							appName.setText(txt + " (" + appTraffic + ")");
						}
					}

					// The Rx and Tx lines are filled only when total bytes is not -1.
					if (item.getTotalBytes() != -1) {
						if (appSize != null) {
							long appRx = item.getRxBytes();
							appSize.setText(view.getResources().getString(R.string.trafficRx) + ": " + (view.sdkVersion < Build.VERSION_CODES.FROYO ? view.getResources().getString(R.string.trafficNATxt) : AppUtils.formatSize(appRx)));
						}

						if (appInstall != null) {
							appInstall.setText(view.getResources().getString(R.string.trafficTx) + ": " + (view.sdkVersion < Build.VERSION_CODES.FROYO ? view.getResources().getString(R.string.trafficNATxt) : AppUtils.formatSize(item
									.getTxBytes())));
						}
					}

					if (status3G != null) {
						// The status text follows the flags that AppListLoader read from
						// preferences and that the toggle path later updates.
						if (!item.isMobileBlocked()) {
							status3G.setText(view.getResources().getString(R.string.txt3G) + ": " + view.getResources().getString(R.string.allowed));
						} else {
							status3G.setText(view.getResources().getString(R.string.txt3G) + ": " + view.getResources().getString(R.string.disallowed));
						}
					}

					if (statusWIFI != null) {
						if (!item.isWifiBlocked()) {
							statusWIFI.setText(view.getResources().getString(R.string.txtWIFI) + ": " + view.getResources().getString(R.string.allowed));
						} else {
							statusWIFI.setText(view.getResources().getString(R.string.txtWIFI) + ": " + view.getResources().getString(R.string.disallowed));
						}
					}
				}
				return v;
			}
		}
