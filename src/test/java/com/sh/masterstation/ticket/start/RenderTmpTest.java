package com.sh.masterstation.ticket.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.activity.single.SearchActivity;
import com.sh.masterstation.ticket.activity.single.SelectDateActivity;
import com.sh.masterstation.ticket.activity.single.SplashActivity;
import com.sh.masterstation.ticket.activity.scan.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderTmpTest extends StartScreens {
    static void png(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/start/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }

    @Test
    public void render() throws Exception {
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        png(s, "splash1");
        click(s, R.id.app_btn_agreement_agree); settle();
        click(s, R.id.app_btn_agreement_agree); settle();
        png(s, "splash2");
        openMain();
        main.get().getWindow().getDecorView().requestLayout(); settle();
        png(main.get(), "main");
        click(tab(), R.id.app_end_local_panel);
        Intent i = started(SearchActivity.class);
        Activity search = Robolectric.buildActivity(SearchActivity.class, i).setup().get(); settle();
        png(search, "search");
        click(tab(), R.id.app_time_panel);
        Activity cal = Robolectric.buildActivity(SelectDateActivity.class, started(SelectDateActivity.class)).setup().get(); settle();
        png(cal, "calendar");
        Activity cap = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get(); settle();
        png(cap, "capture");
    }
}
