/*
 * Fills a list with one row per scene, each showing an icon taken from the app's assets and a
 * display name, with all data read from Commdata. getCount returns Commdata.n_scene, and getView
 * reads Commdata.scenebeans at the same position, so the count must not be larger than the list.
 */
package com.smart.activity;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrelio.l.Commdata;
import com.selrelio.tool.FileAssets;
import com.selrelio.tool.SelrelioUtil;
import com.smart.standard.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 场景适配器
 */
public class sceneAdapter extends BaseAdapter
{

    @Override
    public int getCount() {
        // Every position below this count must have an entry in Commdata.scenebeans, or getView
        // fails.
        return Commdata.n_scene;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int sceneid, View recycledView, ViewGroup parent) {
        // A new row is inflated on each call, and the recycled view is not reused.
        View convertView = LayoutInflater.from(Commdata.AppContext).inflate(
                R.layout.scenelist, null);
        TextView scenelist_tv = (TextView) convertView
                .findViewById(R.id.scenelist_tv);

        // 用"/"分割图片路径
        String[] imagePathSegmentation = Commdata
                .scenebeans.get(sceneid).getImgIco().split("/");

        // 获得分割后的图片名
        String imagePathRead = imagePathSegmentation[imagePathSegmentation.length - 1];
        // Only the last path segment is kept, so "img/scene/home.png" becomes FileAssets.path +
        // "home.png".
        String path = FileAssets.path + imagePathRead;
        // 图片
        Bitmap bitmap = getImageFromAssetsFile(path);
        Log.v("sceneAdapter", path);

        ImageView scenelist_img = (ImageView) convertView
                .findViewById(R.id.scenelist_img);
        scenelist_img.setMaxWidth(SelrelioUtil.mainImageHeightWidth);
        scenelist_img.setMinimumWidth(SelrelioUtil.mainImageHeightWidth);
        scenelist_img.setImageBitmap(bitmap);
        scenelist_tv.setText(Commdata.scenebeans.get(sceneid)
                .getScenedisplayname());

        return convertView;

    }

    /**
     * 读取assets资源
     *
     * @param fileName
     * @return
     */
    public Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        // Assets come from FileAssets.sceneActivity, which must be set before any row is drawn; if
        // the file cannot be opened, null is returned and the row shows no image.
        AssetManager am = FileAssets.sceneActivity.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;

    }

}
