/*
 * Builds the agreement label: the text of the power string resource is put into a TextView with
 * two tappable, recolored ranges. Each range opens TestWebActivity on its own page address, passed
 * as the "weburl" extra. The first range starts at the first 《 and the second ends at the last 》,
 * so the resource text decides where the links fall.
 */
package com.selnodor.rc.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.selnodor.rc.R;
import com.selnodor.rc.activity.TestWebActivity;

public class ProtocolString {
    public static void initProtocolView(TextView sc_protocol,Context context){
        // j is the first 《 and jj the last 》. The text must contain both marks with room for the
        // offsets, or setSpan rejects the range. For example, 《 at index 10 makes the first link
        // cover indices 10 to 17.
        int j=context.getString(R.string.power).indexOf("《");
        int jj=context.getString(R.string.power).lastIndexOf("》");
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(context.getString(R.string.power));
        NoLineClickableSpan noLineClickableSpans = new NoLineClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, TestWebActivity.class);
                intent.putExtra("weburl", "https://www.jobsite.example/index.php?m=Appapi&c=members&a=members_agreement");
                context.startActivity(intent);
            }
        };
        style.setSpan(noLineClickableSpans, j, j+8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sc_protocol.setText(style);

        NoLineClickableSpan noLineClickableSpans1 = new NoLineClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, TestWebActivity.class);
                intent.putExtra("weburl", "https://www.jobsite.example/index.php?m=Appapi&c=members&a=members_conceal");
                context.startActivity(intent);
            }
        };
        // Covers the six characters ending at the last 》. For jj=30 that is indices 25 to 30,
        // because the end index jj+1 is exclusive.
        style.setSpan(noLineClickableSpans1, jj-5, jj+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sc_protocol.setText(style);

        ForegroundColorSpan foregroundColorSpan= new ForegroundColorSpan(Color.parseColor("#1787fb"));
        // Gives the first clickable range the same color that the second one gets below.
        style.setSpan(foregroundColorSpan, j, j+8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#1787fb"));
        style.setSpan(foregroundColorSpan1, jj-5, jj+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the ClickableSpans are not delivered, and neither
        // onClick handler would run.
        sc_protocol.setMovementMethod(LinkMovementMethod.getInstance());
        sc_protocol.setText(style);
    }




    /**
     * Clickable span drawn in the paint's link color with no underline. Its own onClick does
     * nothing, so each use overrides it with an action.
     */
    static class NoLineClickableSpan extends ClickableSpan {
        public NoLineClickableSpan(){}

        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
        }
    }
}
