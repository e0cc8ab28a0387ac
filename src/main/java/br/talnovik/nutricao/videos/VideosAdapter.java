package br.talnovik.nutricao.videos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.talnovik.nutricao.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of a video list: title, description, the video id the click handlers read back, and the
 * thumbnail fetched from its URL.
 */
public class VideosAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;

	public VideosAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null)
			vi = activity.getLayoutInflater().inflate(R.layout.videos_item, parent, false);

		HashMap<String, String> video = data.get(position);
		((TextView) vi.findViewById(R.id.userVideoTitleTextView)).setText(video.get("title"));
		((TextView) vi.findViewById(R.id.userVideoDescTextView)).setText(video.get("description"));
		((TextView) vi.findViewById(R.id.userVideoIdTextView)).setText(video.get("videoId"));

		ImageView thumb = (ImageView) vi.findViewById(R.id.userVideoThumbImageView);
		thumb.setImageBitmap(null);
		// A recycled row may be asked for another picture before the first arrives; the tag
		// keeps the newest URL, and only its picture is shown.
		thumb.setTag(video.get("thumbnails"));
		new CarregaThumb(thumb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, video.get("thumbnails"));
		return vi;
	}

	private static class CarregaThumb extends AsyncTask<String, Void, Bitmap> {
		private final ImageView imageView;
		private String url;

		CarregaThumb(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			url = urls[0];
			try {
				InputStream is = new URL(url).openStream();
				try {
					return BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (url.equals(imageView.getTag()))
				imageView.setImageBitmap(bitmap);
		}
	}
}
