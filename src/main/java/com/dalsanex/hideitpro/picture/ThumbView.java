/*
 * Shows the pictures of one hidden folder as a thumbnail grid and lets the user open, rename,
 * move, unhide or delete them, or make one the folder's cover image. onResume lists and sorts the
 * folder's non-hidden files into files and filesList, builds the grid, then starts
 * ThumbnailProcessor, which passes any pictures without a thumbnail to CreateThumbnail. The
 * selection is kept in selectedFiles as positions into filesList, so every change to filesList
 * (sorting, reloading) clears it. File operations run as AsyncTasks that read selectedFiles and
 * filesList in the background and finish by calling reloadData, which lists the folder again.
 * Mark-multiple mode shows a bottom button bar that is inflated from a stub the first time it is
 * needed.
 */
package com.dalsanex.hideitpro.picture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.filemanager.ThumbUtils;
import com.dalsanex.hideitpro.misc.Help;
import com.dalsanex.hideitpro.objects.SingleTon;
import com.dalsanex.hideitpro.zzz.AdListener;
import com.dalsanex.util.AnimUtils;
import com.dalsanex.util.mySnippets;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ThumbView extends Activity
{
    LinearLayout ll;
    private Animation slideUp;
    private Animation slideDown;
    /**
     * path is the folder taken from the "directory" extra; currentDir is that folder's last name
     * segment.
     */
    String path, currentDir;
    /**
     * Thumbnails live in a ".thumbs" subfolder of path and use the same file names as their
     * pictures.
     */
    String thumbPath;
    String myPictures;
    GridView grid;
    ImagesAdapter adapter;
    /**
     * Holds positions into filesList, not names. In single mode the long click puts exactly one
     * position here for the context menu, and every menu action reads selectedFiles.get(0).
     */
    ArrayList<Integer> selectedFiles = new ArrayList<Integer>();
    /**
     * Starts empty so getCount and the select-all check work before the first listing.
     */
    String filesList[] = new String[0];
    Button move, unhide, delete, selectAll;
    Button counter;
    Toast t;
    /**
     * Sorted File array; filesList holds the names in the same order.
     */
    File[] files;
    Integer sortOrder;
    /**
     * Last choice in the context menu; it survives between showings because the dialog is built
     * once and cached.
     */
    int opt;
    Resources resources;
    ArrayList<String> toProcess;
    ProgressDialog pDialog, pbar;
    int progress;
    /**
     * Target folder for unhiding. It defaults on first use and is then remembered, or replaced by
     * the result from FolderSelector.
     */
    String unhidePath;
    boolean markMultiple = false;
    mySnippets msnips;
    /**
     * ScreenWidth is overwritten in CreateThumbnail with the shorter screen side.
     */
    int ScreenWidth, ScreenHeight;
    Bitmap bitmap = null;
    AlertDialog contextMenu, createFolder;
    public boolean mBusy = false;
    /**
     * Index into the folder list shown by show_folders_popup.
     */
    int itemNo = 0;
    /**
     * Sort choice pending in the sort dialog until OK is pressed.
     */
    int selection;
    /**
     * Written in onPause with the grid's first visible position.
     */
    private int GRIDVIEW_PAUSE_POSITION = 0;

    @Override
    public void onCreate(Bundle icicle)
    {
        // The layout depends on two settings: whether ads are shown and whether the large picture
        // layout is used.
        super.onCreate(icicle);
        msnips = new mySnippets(this);
        sortOrder = msnips.getSortOrder();
        resources = getResources();
        if (msnips.showAds())
        {
            if (msnips.useNewPicsLayout())
                setContentView(R.layout.thumb_view_large);
            else
                setContentView(R.layout.thumb_view);
            // Any exception or error from the ad banner is swallowed so that the screen still
            // opens.
            try
            {
                MobclixMMABannerXLAdView adview = (MobclixMMABannerXLAdView) findViewById(R.id.ad);
                adview.addMobclixAdViewListener(new AdListener());
            }
            catch (Exception | Error e)
            {
            }
        }
        else
        {
            if (msnips.useNewPicsLayout())
                setContentView(R.layout.thumb_view_large_adfree);
            else
                setContentView(R.layout.thumb_view_adfree);
        }
        myPictures = msnips.getMyPictures();
        Intent intent = getIntent();
        // Requires the "directory" extra; if the intent has no extras, getExtras() returns null
        // and this line throws.
        path = intent.getExtras().getString("directory");
        Log.i("AppLog", path);
        File dir = new File(path);

        if (dir == null)
        {
            showToast("В этом каталоге ничего нет");
            finish();
        }
        else
        {
            currentDir = dir.getName();
            thumbPath = path + "/.thumbs/";
        }

    }

    /**
     * Must run after toProcess is filled, because the maximum of the bar is the number of
     * thumbnails to create.
     */
    private void setThumbProgressDialog()
    {
        pbar = new ProgressDialog(this);
        pbar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pbar.setMessage("Создание миниатюр для картинок. Подождите...");
        pbar.setMax(toProcess.size());
        pbar.setCancelable(false);
    }

    /**
     * onResume calls this each time. The first call finds the grid, attaches the adapter and sets
     * the listeners; later calls only refresh the adapter.
     */
    public void setupViews()
    {
        if (grid != null)
            adapter.notifyDataSetChanged();
        else
        {
            grid = (GridView) findViewById(R.id.thumb_view_grid);
            adapter = new ImagesAdapter(this);
            grid.setAdapter(adapter);

            grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position,
                        long arg3)
                {
                    // In mark mode a tap toggles that position in the selection, then updateUI
                    // redraws the checkmarks and the counter.
                    if (markMultiple)
                    {
                        if (selectedFiles.contains(position)) // Removing a file
                        {
                            // remove(int) removes by index, not by value. The value is therefore
                            // located first. For example, if the list is [5, 2], removing position
                            // 2 uses index 1.
                            int index = selectedFiles.lastIndexOf(position);
                            selectedFiles.remove(index);
                        }
                        else
                            // Adding a file
                            selectedFiles.add(position);
                        updateUI();
                    }

                    else
                    {
                        // In single mode a tap opens the gallery at that position. The names are
                        // handed over through the static SingleTon.filesList, and the position is
                        // passed as a string.
                        selectedFiles.clear();
                        String pos = position + "";
                        Intent i = new Intent(getApplicationContext(), GalleryNew.class);
                        i.putExtra("directory", path);
                        i.putExtra("startFrom", pos);
                        i.putExtra("sortOrder", sortOrder);
                        SingleTon.filesList = filesList;
                        // Request code 1 is not handled in onActivityResult. When the gallery
                        // returns, onResume lists the folder again.
                        ThumbView.this.startActivityForResult(i, 1);
                    }
                }

            });
            grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View v,
                        int position, long arg3)
                {
                    // The long click acts only outside mark mode. It makes the pressed item the
                    // only selection, then opens the context menu for it.
                    if (!markMultiple)
                    {
                        selectedFiles.clear();
                        adapter.notifyDataSetChanged();
                        selectedFiles.add(position);
                        contextMenu();
                        // Taken, so no click follows to clear the selection and open the gallery.
                        return true;
                    }
                    return false;
                }
            });

        }
    }

    /**
     * A ViewStub can be inflated only once. The unhide button stays null until inflation, so it
     * serves as the guard for this block.
     */
    private void setupBottomButtons()
    {
        if (unhide == null)
        {
            View stub = ((ViewStub) findViewById(R.id.viewStub1)).inflate();
            ll = (LinearLayout) stub.findViewById(R.id.LinearLayout01);
            unhide = (Button) stub.findViewById(R.id.button1);
            move = (Button) stub.findViewById(R.id.button2);
            delete = (Button) stub.findViewById(R.id.button3);
            selectAll = (Button) stub.findViewById(R.id.button4);
            counter = (Button) stub.findViewById(R.id.button5);
            counter.setEnabled(false);
            selectAll.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Acts as a toggle: if everything is selected, the selection is cleared;
                    // otherwise it is refilled with 0..n-1. For example, with 4 files it becomes
                    // [0,1,2,3].
                    if (selectedFiles.size() == filesList.length)
                    {
                        selectedFiles.clear();
                    }
                    else
                    {
                        int size = filesList.length;
                        selectedFiles.clear();
                        for (int i = 0; i < size; i++)
                            selectedFiles.add(i);
                    }
                    updateUI();
                }
            });
            // Each action button does nothing but show a toast while the selection is empty.
            move.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (selectedFiles.size() > 0)
                        show_folders_popup();
                    else
                        showToast("Select at least one file");
                }
            });
            unhide.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (selectedFiles.size() > 0)
                        unhideMenu();
                    else
                        showToast("Select at least one file");
                }
            });

            delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (selectedFiles.size() > 0)
                        confirmDialog();
                    else
                        showToast("Select at least one file");
                }
            });
        }
    }

    /**
     * Uses counter and selectAll, so setupBottomButtons must have run first.
     */
    private void updateUI()
    {
        adapter.notifyDataSetChanged();
        int size = selectedFiles.size();
        counter.setText(size + "");
        // The select-all label changes to match what the next press will do.
        if (selectedFiles.size() == filesList.length)
            selectAll.setText("Нет");
        else
            selectAll.setText("Все");
    }

    /**
     * Built once and reused, so the item checked when the menu opens is the one last used (opt).
     */
    public void contextMenu()
    {
        if (contextMenu == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            CharSequence[] seq = {resources.getString(R.string.folder_pic),
                    resources.getString(R.string.unhide), resources.getString(R.string.rename),
                    "Переместить", "Детали", resources.getString(R.string.delete)};

            builder.setSingleChoiceItems(seq, opt, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    opt = which;
                }
            });
            builder.setPositiveButton("Выполнить", new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (opt)
                    {
                    case 0:
                        // Makes a thumbnail of the selected picture and saves it as the folder's
                        // ".thumbnail" file. The value 101 is passed unchanged.
                        ThumbUtils.createAndSaveThumbnailFullPath(
                                path + "/" + filesList[selectedFiles.get(0)],
                                101, path + "/.thumbnail");
                        // Removes the cached cover so that the next display reads the new file.
                        MemoryCache.removeEntry(path + "/.thumbnail");
                        showToast(resources.getString(R.string.thumbView_folderThumbChanged));
                        break;

                    case 1:
                        unhideMenu();
                        break;

                    case 2:
                        renamePopup();
                        break;

                    case 3:
                        show_folders_popup();
                        break;

                    case 4:
                        showFileDetails();
                        break;

                    case 5:
                        confirmDialog();
                        break;
                    }
                }
            });
            builder.setNegativeButton(resources.getString(R.string.cancel),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
            contextMenu = builder.create();
        }
        contextMenu.show();
    }

    /**
     * Shows details for the one picture chosen by the long click.
     */
    private void showFileDetails()
    {
        int pos = selectedFiles.get(0);
        mySnippets.showFileDetails(path + "/" + filesList[pos], this);
    }

    public void unhideMenu()
    {
        if (unhidePath == null)
        {
            // Default target: a folder with the same name as this one at the root of external
            // storage.
            unhidePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + new File(path).getName();
        }
        final EditText unHideText;
        AlertDialog.Builder builder = new AlertDialog.Builder(ThumbView.this);
        View v = getLayoutInflater().inflate(R.layout.edittext, null);
        unHideText = (EditText) v.findViewById(R.id.editText1);
        unHideText.setText(unhidePath);
        unHideText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        builder.setMessage(resources.getString(R.string.thumbView_unhideDialogMsg));
        builder.setView(v);
        builder.setPositiveButton(resources.getString(R.string.unhide),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Whatever the user typed, possibly edited, becomes the remembered target
                        // before the files are moved.
                        unhidePath = unHideText.getText().toString();
                        new UnHideFiles().execute("");
                    }
                });
        builder.setNegativeButton(resources.getString(R.string.select_folder),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Request code 0. onActivityResult takes the chosen folder and reopens
                        // this dialog.
                        startActivityForResult(new Intent(getApplicationContext(),
                                FolderSelector.class), 0);
                    }
                });
        builder.create().show();
    }

    /**
     * Asks for confirmation and, on yes, deletes every selected picture together with its
     * thumbnail.
     */
    public void confirmDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ThumbView.this);
        builder.setMessage(resources.getString(R.string.thumbView_deleteDialogMsg));
        builder.setPositiveButton(resources.getString(R.string.button_yes),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        new DeleteFiles().execute("");
                    }
                });
        builder.setNegativeButton(resources.getString(R.string.button_no),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Each item is its position in filesList. Rows are recycled, and a ViewHolder on the row's tag
     * keeps its two image views.
     */
    private class ImagesAdapter extends BaseAdapter
    {
        public ImageLoader imageLoader;
        private LayoutInflater mInflater;
        private Activity activity;

        public ImagesAdapter(Activity a)
        {
            activity = a;
            mInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the application context, so the loader is not tied to this activity.
            imageLoader = new ImageLoader(activity.getApplicationContext());
        }

        @Override
        public int getCount()
        {
            return filesList.length;
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent)
        {
            ViewHolder holder;
            if (v == null)
            {
                if (msnips.useNewPicsLayout())
                    v = mInflater.inflate(R.layout.thumb_view_large_grid, parent, false);
                else
                    v = mInflater.inflate(R.layout.thumb_view_grid, parent, false);

                holder = new ViewHolder();
                holder.iv = (ImageView) v.findViewById(R.id.image);
                holder.checkbox = (ImageView) v.findViewById(R.id.imageView1);
                v.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) v.getTag();
            }

            // Loads the thumbnail that has the same name as the picture from the thumbs folder.
            imageLoader.DisplayImage(thumbPath + "/" + filesList[position],
                    activity, holder.iv);

            // The checkmark appears only in mark mode and only for selected positions, so rows
            // that are recycled lose stale marks.
            if (markMultiple && selectedFiles.contains(position))
                holder.checkbox.setVisibility(View.VISIBLE);
            else
                holder.checkbox.setVisibility(View.GONE);
            return v;
        }

    }

    static class ViewHolder
    {
        ImageView iv;
        ImageView checkbox;
    }

    /**
     * Returns a cached bitmap if its soft reference is still alive. Otherwise it decodes the
     * thumbnail file from thumbPath and caches it. It returns null when the file is absent or when
     * any step throws.
     */
    public Bitmap getBitmap(String thumbName)
    {
        bitmap = null;
        try
        {
            SoftReference<Bitmap> bmap = MemoryCache.softCache.get(currentDir + thumbName);
            if (bmap != null && bmap.get() != null)
                bitmap = bmap.get();
            else
            {
                if (new File(thumbPath + "/" + thumbName).exists())
                {
                    bitmap = BitmapFactory.decodeFile(thumbPath + "/" + thumbName);
                    MemoryCache.softCache.put(thumbName, new SoftReference<Bitmap>(bitmap));
                }

            }
        }
        catch (Exception e)
        {
        }
        return bitmap;
    }

    /**
     * Renames the picture chosen by the long click, then renames its thumbnail the same way so
     * that the two names stay paired.
     */
    private void renamePopup()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Переименовать файл");
        final EditText t = new EditText(this);
        t.setText(filesList[selectedFiles.get(0)]);
        t.setMaxLines(1);
        t.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        builder.setView(t);
        builder.setPositiveButton(resources.getString(R.string.rename),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String newFileName = t.getText().toString();
                        try
                        {
                            newFileName = newFileName.trim();
                        }
                        catch (Exception e)
                        {
                        }
                        // An empty or blank name closes the dialog without doing anything.
                        if (newFileName != null && newFileName.length() > 0)
                        {
                            // The thumbnail is renamed only if renaming the picture succeeded, and
                            // its own result is not checked.
                            if (new File(path, filesList[selectedFiles.get(0)])
                                    .renameTo(new File(path, newFileName)))
                            {
                                new File(thumbPath, filesList[selectedFiles.get(0)])
                                        .renameTo(new File(thumbPath, newFileName));
                                reloadData();
                                Toast.makeText(getApplicationContext(), "File Renamed",
                                        Toast.LENGTH_SHORT).show();
                            }
                            else
                                Toast.makeText(getApplicationContext(),
                                        "Error occurred while renaming the file",
                                        Toast.LENGTH_SHORT).show();
                        }

                    }
                });
        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancelling drops the single selection that the long click made.
                selectedFiles.clear();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * One dialog is created and reused; the text set at creation is always replaced by msg.
     */
    private void showProgressDialog(String msg)
    {
        if (pDialog == null)
        {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Обработка запроса");
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        pDialog.setMessage(msg);
        pDialog.show();
    }

    /**
     * hide() keeps the dialog for reuse. Exceptions are swallowed, which also covers the case
     * where pDialog was never created.
     */
    private void hideProgressDialog()
    {
        try
        {
            pDialog.hide();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Lists the folder again asynchronously. The refresh and clear here act on the old list;
     * ReLoadData.onPostExecute repeats both once the new list has arrived.
     */
    private void reloadData()
    {
        new ReLoadData().execute();
        adapter.notifyDataSetChanged();
        selectedFiles.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.thumb_view, menu);
        return true;
    }

    /**
     * The menu title changes to show whether the item will enter or leave mark mode.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.markMultiple);
        if (item != null)
        {
            if (markMultiple)
                item.setTitle(resources.getString(R.string.menu_exitMarkMultiple));
            else
                item.setTitle(resources.getString(R.string.menu_markMultiple));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.menu_help:
            startActivity(new Intent(this, Help.class));
            break;

        case R.id.sortBy:
            showSortDialog();
            break;

        case R.id.markMultiple:
            // The bar must exist before it is animated, so the stub is inflated first.
            setupBottomButtons();
            if (markMultiple)
                exitMarkMultiple();
            else
                enterMarkMultiple();
            break;

        case R.id.menu_slideshow:
            // The slideshow gets the folder and sort order rather than the list of names.
            Intent slideshow = new Intent(this, Slideshow.class);
            slideshow.putExtra("picsPath", path);
            slideshow.putExtra("sortOrder", sortOrder);
            startActivity(slideshow);
            break;

        case R.id.details:
            mySnippets.startCalculation(this, path);
            break;
        }
        return true;
    }

    private void showSortDialog()
    {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        CharSequence[] items = {"По имени от A до Z", "По имени от Z до A", "Сначала старые",
                "Сначала новые", "Сначала маленькие", "Сначала большие"};

        // Starts from the current order, so pressing OK without a tap keeps it.
        selection = sortOrder;
        b.setSingleChoiceItems(items, sortOrder, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // selection is written only when an item is tapped. OK applies whatever it last
                // held, which is the current order before any tap.
                selection = which;
            }
        });
        b.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    sortOrder = selection;
                    msnips.setSortOrder(sortOrder);
                    // Sorts the File array already in memory again instead of listing the folder
                    // again, then rebuilds the names in the new order.
                    files = FileUtils.Sort.sort(files, sortOrder);
                    filesList = FileUtils.Calculate.getNameListFromFiles(files);
                    // The marked positions belong to the old order, so they are dropped.
                    selectedFiles.clear();
                    adapter.notifyDataSetChanged();
                    if (markMultiple)
                        updateUI();
                }
                catch (Exception e)
                {
                }
            }
        });
        b.setNegativeButton("Отмена", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        b.setTitle("Сортировать файлы");
        AlertDialog sortDialog = b.create();
        // The dialog's window is shown full screen.
        sortDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sortDialog.show();
    }

    /**
     * Built once and reused, so the text field keeps whatever was typed last time. Every way out
     * of this dialog reopens the folder list, which then shows a folder that has just been
     * created.
     */
    public void create_folder_popup()
    {
        if (createFolder == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(ThumbView.this);
            builder.setTitle("Создать новую папку");
            View v = getLayoutInflater().inflate(R.layout.edittext, null);
            final EditText text = (EditText) v.findViewById(R.id.editText1);
            text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            text.setLines(1);
            builder.setView(v);
            builder.setPositiveButton("Создать папку", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    String path = text.getText().toString();
                    // The new folder goes under myPictures. mkdirs() returns false when the folder
                    // already exists, which shows the error toast.
                    if (new File(myPictures, path).mkdirs())
                        Toast.makeText(getApplicationContext(), "Folder created",
                                Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getApplicationContext(),
                                "Error Occured while creating the folder", Toast.LENGTH_SHORT)
                                .show();
                    show_folders_popup();

                }

            });
            builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    show_folders_popup();
                    dialog.dismiss();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    show_folders_popup();
                    dialog.dismiss();
                }
            });
            createFolder = builder.create();
        }
        createFolder.show();
    }

    private void show_folders_popup()
    {
        // Makes sure myPictures exists, then lists only its non-hidden entries as possible
        // destinations.
        File f = new File(myPictures);
        f.mkdirs();
        final String[] list = f.list(FileUtils.Filters.nonHiddenFileNameFilter());
        AlertDialog.Builder builder = new AlertDialog.Builder(ThumbView.this);
        // Matches the item pre-checked below, so OK without a tap picks the first folder.
        itemNo = 0;

        builder.setSingleChoiceItems(list, 0, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                itemNo = which;
            }
        });
        builder.setPositiveButton(resources.getString(R.string.button_ok),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // If the list is empty, list[itemNo] throws; the exception is caught
                            // below and nothing is moved.
                            new MoveImages().execute(list[itemNo]);
                            dialog.dismiss();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
        // The negative button is used to switch to the create-folder dialog.
        builder.setNegativeButton("Создать папку", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                create_folder_popup();
                dialog.dismiss();
            }

        });
        builder.setTitle("Переместить в?");
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only request 0 (FolderSelector) is handled. The chosen path arrives as the result
        // intent's action string, and the unhide dialog opens again with it.
        switch (requestCode)
        {
        case 0:
            if (resultCode == RESULT_OK)
            {
                unhidePath = intent.getAction();
                unhideMenu();
            }
            break;
        }
    }

    /**
     * markMultiple turns false at once, so taps act in single mode during the animation. The
     * selection is cleared and the bar hidden only when the slide-out animation ends.
     */
    private void exitMarkMultiple()
    {
        if (slideDown == null)
        {
            slideDown = AnimUtils.exitBottom();
            slideDown.setAnimationListener(new Animation.AnimationListener()
            {

                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    selectedFiles.clear();
                    ll.setVisibility(View.GONE);
                    updateUI();
                }
            });
        }
        markMultiple = false;
        ll.startAnimation(slideDown);
    }

    /**
     * The slide-in animation is created once. The bar becomes visible when the animation ends, and
     * mark mode starts immediately.
     */
    private void enterMarkMultiple()
    {
        if (slideUp == null)
        {
            slideUp = AnimUtils.enterBottom();
            slideUp.setAnimationListener(new Animation.AnimationListener()
            {

                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    ll.setVisibility(View.VISIBLE);
                }
            });
        }
        ll.startAnimation(slideUp);
        markMultiple = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = true;
        // Back in mark mode only leaves that mode; the base class is not given this key press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && markMultiple)
        {
            handled = false;
            exitMarkMultiple();
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Lists and sorts the folder off the main thread using the saved sort order. Any exception
     * leaves the result null, and onPostExecute then closes the activity.
     */
    private class ReLoadData extends AsyncTask<Void, Void, String[]>
    {

        @Override
        protected String[] doInBackground(Void... params)
        {
            String[] list = null;
            try
            {
                files = new File(path).listFiles(FileUtils.Filters.nonHiddenFileFilter());
                files = FileUtils.Sort.sort(files, msnips.getSortOrder());
                list = FileUtils.Calculate.getNameListFromFiles(files);
            }
            catch (Exception e)
            {

            }
            return list;
        }

        @Override
        protected void onPostExecute(String[] data)
        {
            try
            {
                if (data == null)
                    finish();
                else
                {
                    // The new list replaces the old one. Positions no longer match, so the
                    // selection is dropped.
                    filesList = data;
                    adapter.notifyDataSetChanged();
                    selectedFiles.clear();

                }
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            // Both progress dialogs are dismissed so that neither stays attached to a paused
            // window. Errors are ignored.
            if (pbar != null)
                pbar.dismiss();
        }
        catch (Exception e)
        {
        }
        try
        {
            if (pDialog != null)
                pDialog.dismiss();
        }
        catch (Exception e)
        {
        }
        try
        {
            // The grid position is recorded only when files have been listed.
            if (files != null && files.length > 0)
                GRIDVIEW_PAUSE_POSITION = grid.getFirstVisiblePosition();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the screen for a folder with no media, of type "pictures", and closes this one.
     */
    private void startNoMedia()
    {
        Intent i = msnips.noMediaActivity();
        i.putExtra("type", "pictures");
        startActivity(i);
        finish();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            // The folder is listed on every resume, so changes made in the gallery or in other
            // screens appear. A failure here goes to the no-media screen.
            files = new File(path).listFiles(FileUtils.Filters.nonHiddenFileFilter());
            files = FileUtils.Sort.sort(files, sortOrder);
            filesList = FileUtils.Calculate.getNameListFromFiles(files);
        }
        catch (Exception e)
        {
            startNoMedia();
            // Returning keeps setupViews from running without a valid list.
            return;
        }

        // An empty folder also goes to the no-media screen instead of showing an empty grid.
        if (filesList.length > 0)
        {
            setupViews();
            new ThumbnailProcessor().execute();
        }
        else
        {
            startNoMedia();
        }
    }

    /**
     * Deletes the selected pictures and their thumbnails on a background thread. The result is
     * true when deleting the last file failed.
     */
    private class DeleteFiles extends AsyncTask<String, Integer, Boolean>
    {

        @Override
        protected Boolean doInBackground(String... params)
        {
            // Each file overwrites error, so the final value reflects only the last file.
            boolean error = true;
            int totalFiles = selectedFiles.size();
            pDialog.setMax(totalFiles);
            File file;
            for (int i = 0; i < totalFiles; i++)
            {
                file = new File(path, filesList[selectedFiles.get(i)]);
                if (file.delete())
                {
                    // A thumbnail is deleted only after its picture has been deleted.
                    new File(thumbPath, filesList[selectedFiles.get(i)]).delete();
                    error = false;
                }
                else
                    error = true;
            }
            return error;
        }

        @Override
        protected void onProgressUpdate(Integer... i)
        {
            pDialog.setProgress(i[0]);
        }

        @Override
        protected void onPreExecute()
        {
            // doInBackground calls pDialog.setMax, so the dialog must exist before the task
            // starts; showProgressDialog creates it here.
            showProgressDialog("Удаление файлов... Подождите");
            pDialog.setProgress(0);
            Toast.makeText(getApplicationContext(), resources.getString(R.string.start_delete),
                    Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(Boolean error)
        {
            if (error)
                Toast.makeText(getApplicationContext(),
                        resources.getString(R.string.error_delete), Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getApplicationContext(),
                        resources.getString(R.string.success_delete), Toast.LENGTH_LONG).show();

            hideProgressDialog();
            // Leaves mark mode with the animation, then lists the folder again, which also clears
            // the selection.
            if (markMultiple)
            {
                exitMarkMultiple();
            }
            reloadData();
        }
    }

    /**
     * Moves each selected picture to unhidePath under the name that mySnippets.removeSwappedName
     * returns, then deletes its thumbnail.
     */
    private class UnHideFiles extends AsyncTask<String, Integer, Boolean>
    {
        @Override
        protected Boolean doInBackground(String... params)
        {
            boolean error = true;
            int totalFiles = selectedFiles.size();
            pDialog.setMax(totalFiles);
            File oldFile, newFile;
            for (int i = 0; i < totalFiles; i++)
            {
                String fileName = filesList[selectedFiles.get(i)];
                oldFile = new File(path, fileName);
                // Creating the target folder is repeated for every file; mkdirs has no effect once
                // the folder exists.
                new File(unhidePath).mkdirs();
                newFile = new File(unhidePath, mySnippets.removeSwappedName(fileName));

                // error becomes false only when both the move and the thumbnail delete succeed; a
                // failed move sets it to true, and a failed thumbnail delete leaves it unchanged.
                if (FileUtils.IO.renameFile(oldFile, newFile, false))
                {
                    if (new File(thumbPath + "/" + fileName).delete())
                    {
                        error = false;
                        // Reports the 0-based index of the file just finished as the progress
                        // value.
                        publishProgress(i);
                    }
                }
                else
                    error = true;
            }
            return error;
        }

        @Override
        protected void onPreExecute()
        {
            showProgressDialog("Раскрытие файлов... Подождите");
            pDialog.setProgress(0);
            Toast.makeText(getApplicationContext(), resources.getString(R.string.start_unhide),
                    Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onProgressUpdate(Integer... i)
        {
            pDialog.setProgress(i[0]);
        }

        @Override
        protected void onPostExecute(Boolean error)
        {
            hideProgressDialog();
            if (error)
                Toast.makeText(getApplicationContext(),
                        resources.getString(R.string.error_unhide), Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getApplicationContext(),
                        resources.getString(R.string.success_unhide), Toast.LENGTH_LONG).show();

            msnips.scanMedia();
            hideProgressDialog();

            if (markMultiple)
            {
                exitMarkMultiple();

            }
            reloadData();
        }

    }

    /**
     * Moves the selected pictures, and their thumbnails, into the chosen folder under myPictures.
     */
    private class MoveImages extends AsyncTask<String, Integer, Boolean>
    {

        @Override
        protected Boolean doInBackground(String... params)
        {
            String moveToDir = params[0];
            int size = selectedFiles.size();
            pDialog.setMax(size);
            // Creates the target's thumbs folder first so that each thumbnail can be moved into
            // it.
            new File(myPictures, moveToDir + "/.thumbs").mkdirs();
            for (int i = 0; i < size; i++)
            {
                // Errors are caught per file, so one failure does not stop the remaining files.
                try
                {
                    pDialog.setProgress(i);

                    String filename = filesList[selectedFiles.get(i)];
                    File from = new File(path, filename);
                    File to = new File(myPictures, moveToDir + "/" + filename);
                    FileUtils.IO.renameFile(from, to, false);

                    // Thumbnails
                    File thumbFrom = new File(path, ".thumbs/" + filename);
                    File thumbTo = new File(myPictures, moveToDir + "/.thumbs/" + filename);
                    FileUtils.IO.renameFile(thumbFrom, thumbTo);

                }
                catch (Exception e)
                {
                }
            }

            // The result is not used; onPostExecute does not read it.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... i)
        {
            pDialog.setProgress(i[0]);
        }

        @Override
        protected void onPreExecute()
        {
            showProgressDialog("Перемещение картинок");
        }

        @Override
        protected void onPostExecute(Boolean ret)
        {
            hideProgressDialog();
            if (markMultiple)
            {
                // Hides the bar at once, without the slide-out animation. reloadData then clears
                // the selection.
                ll.setVisibility(View.GONE);
                markMultiple = false;
            }
            reloadData();
        }
    }

    /**
     * Finds pictures that have no thumbnail file yet and, if there are any, starts CreateThumbnail
     * for them.
     */
    private class ThumbnailProcessor extends AsyncTask<Boolean, Boolean, Boolean>
    {

        @Override
        protected Boolean doInBackground(Boolean... params)
        {
            toProcess = new ArrayList<String>();
            // Makes sure a ".thumbs" folder exists under myPictures.
            File thumbDir = new File(myPictures, ".thumbs");
            if (!thumbDir.exists())
                thumbDir.mkdirs();

            for (int i = 0; i < filesList.length; i++)
            {
                try
                {
                    File f = new File(thumbPath, filesList[i]);
                    // Any picture whose thumbnail is not a regular file is queued for creation.
                    if (!f.isFile())
                        toProcess.add(filesList[i]);
                }
                catch (Exception e)
                {
                }
            }
            if (toProcess.size() > 0)
                return true;
            else
                return false;
        }

        @Override
        protected void onPostExecute(Boolean re)
        {
            if (re)
            {
                // The dialog is set up here, after toProcess has been filled, so its maximum
                // matches the queue.
                setThumbProgressDialog();
                try
                {
                    new CreateThumbnail().execute(toProcess);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Creates the queued thumbnails in the background and refreshes the grid after each one, so
     * thumbnails appear as soon as they are made.
     */
    public class CreateThumbnail extends
            AsyncTask<ArrayList<String>, Integer, String>
    {
        @Override
        protected String doInBackground(ArrayList<String>... params)
        {
            ArrayList<String> files = params[0];
            int length = files.size();
            for (int i = 0; i < length; i++)
            {
                // The width passed is a quarter of the shorter screen side. For example, on an
                // 800x480 screen ScreenWidth becomes 480, and 120 is passed.
                ThumbUtils.createAndSaveThumbnail(path + "/" + files.get(i), ScreenWidth / 4, path
                        + "/.thumbs/");
                publishProgress(i);
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            pbar.show();
            // Runs on the main thread before the background work, so ScreenWidth is set before
            // doInBackground reads it.
            Display d = getWindowManager().getDefaultDisplay();
            ScreenWidth = d.getWidth();
            ScreenHeight = d.getHeight();
            // Keeps the shorter side, so the thumbnail size does not depend on orientation.
            if (ScreenWidth > ScreenHeight)
                ScreenWidth = ScreenHeight;
        }

        @Override
        protected void onPostExecute(String result)
        {
            pbar.dismiss();
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(Integer... i)
        {
            adapter.notifyDataSetChanged();
            // Progress is the 0-based index, so the bar reaches one less than its maximum before
            // it is dismissed.
            pbar.setProgress(i[0]);
        }
    }

    /**
     * One Toast is reused. Cancelling it before showing the new text replaces a visible message
     * instead of queuing another one.
     */
    private void showToast(String msg)
    {
        if (t == null)
            t = Toast.makeText(ThumbView.this, msg, Toast.LENGTH_SHORT);
        t.cancel();
        t.setText(msg);
        t.show();
    }
}
