/*
 * Collects touches on the pad into a drawn Path and a matching SVG string; Clear empties both, and
 * Done writes the strokes, cropped, to signature.png in the app's files directory. Only after the
 * file is written is its path stored in the preference and returned with the SVG data, and the
 * activity closed. A failed write is logged and leaves the screen open with no preference or
 * result. Each save overwrites the same file.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belrazo.mepwl.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * The signature screen, opened by class name in the fragment-hosting activity: the user signs on
 * a pad. Done keeps the signature as a PNG file, named by the preference KEY_SIGNATURE_PATH, and
 * answers RESULT_OK with its path and its strokes as SVG path data. A pad with nothing drawn is
 * not kept: no path is saved and the screen stays.
 */
public class SignatureFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "SignatureFragment";
    public static final String KEY_SIGNATURE_PATH = "KEY_SIGNATURE_PATH";
    public static final String EXTRA_SIGNATURE_PATH = "signature_path";
    public static final String EXTRA_SIGNATURE_DATA = "signature_data";

    private SignaturePad pad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_signature, container, false);
        pad = root.findViewById(R.id.signature_pad);
        root.findViewById(R.id.signature_clear).setOnClickListener(this);
        root.findViewById(R.id.signature_done).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons, told apart by view id.
        if (v.getId() == R.id.signature_clear) {
            pad.clear();
        } else if (v.getId() == R.id.signature_done) {
            save();
        }
    }

    private void save() {
        // Emptiness is judged by the SVG string, which any touch-down fills, so a single tap
        // counts as a signature.
        if (pad.isEmpty()) {
            Toast.makeText(getContext(), R.string.Viewer_Please_sign_first, Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(getContext().getFilesDir(), "signature.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            pad.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // On failure nothing is stored or returned, so the user can press Done again.
            Log.e(TAG, "save(): {}", e.getMessage());
            return;
        }
        // apply() writes the preference in the background; the result does not wait for it.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putString(KEY_SIGNATURE_PATH, file.getAbsolutePath()).apply();
        Intent result = new Intent();
        result.putExtra(EXTRA_SIGNATURE_PATH, file.getAbsolutePath());
        result.putExtra(EXTRA_SIGNATURE_DATA, pad.getPathData());
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    /** The pad the signature is drawn on; it keeps the strokes as a Path and as SVG path data. */
    public static class SignaturePad extends View {
        private final Path path = new Path();
        /**
         * Kept in step with path: every touch adds the same point to both, so the bitmap and the
         * returned data show the same strokes.
         */
        private final StringBuilder pathData = new StringBuilder();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public SignaturePad(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
            paint.setColor(Color.BLACK);
        }

        boolean isEmpty() {
            return pathData.length() == 0;
        }

        String getPathData() {
            // trim drops the space each command leaves at its end.
            return pathData.toString().trim();
        }

        void clear() {
            path.reset();
            pathData.setLength(0);
            invalidate();
        }

        /** The strokes, cut to their bounds with a margin of the stroke width. */
        Bitmap toBitmap() {
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            float margin = paint.getStrokeWidth();
            // Width and height are the bounds plus a margin on each side, truncated, then plus one
            // for the lost fraction: bounds 100.6 wide with margin 4 give (int) 108.6 + 1 = 109
            // pixels.
            Bitmap bitmap = Bitmap.createBitmap((int) (bounds.width() + 2 * margin) + 1,
                    (int) (bounds.height() + 2 * margin) + 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Shifts the strokes so their left and top edges land one margin in: with bounds.left
            // 50 and margin 4, the canvas moves by -46.
            canvas.translate(margin - bounds.left, margin - bounds.top);
            canvas.drawPath(path, paint);
            return bitmap;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(x, y);
                    // Locale.US keeps a dot as the decimal mark so the data stays valid SVG: a
                    // touch at 12.34, 5 adds "M12.3 5.0 ".
                    pathData.append(String.format(Locale.US, "M%.1f %.1f ", x, y));
                    break;
                case MotionEvent.ACTION_MOVE:
                // The lift adds the last point as a line too.
                case MotionEvent.ACTION_UP:
                    path.lineTo(x, y);
                    pathData.append(String.format(Locale.US, "L%.1f %.1f ", x, y));
                    break;
                default:
                    // Other actions, such as a cancel, are not consumed and change nothing.
                    return false;
            }
            invalidate();
            // Consuming the touch-down is what makes the view receive the later move and up events
            // of the gesture.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }
    }
}
