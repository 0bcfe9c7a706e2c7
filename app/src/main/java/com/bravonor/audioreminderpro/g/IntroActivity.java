/*
 * Shows a full-screen, swipeable introduction built from fragments, with a row of indicator dots
 * and skip, next and done buttons. Subclasses fill the pages in onPagesReady by calling addPage,
 * which appends to the fragments list that the pager adapter reads directly. Only after that does
 * setupDots count the pages into pageCount, which both the dots and the last-page check rely on.
 * In right-to-left layouts the page order is reversed, so the first page is the highest index and
 * next moves downward.
 */
package com.bravonor.audioreminderpro.g;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.main.ReminderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class IntroActivity extends FragmentActivity {

  /**
   * Only picks which dot is lit at start in left-to-right mode; the pager itself is not moved to
   * this page.
   */
  public static int startPage = 0;

  public IntroPagerAdapter pagerAdapter;
  public ViewPager viewPager;

  /**
   * Shared by reference with the adapter, so pages added here show up in the pager after
   * notifyDataSetChanged.
   */
  public List<Fragment>  fragments       = new Vector<Fragment>();
  /**
   * When false, onPageSelected hides skip on every page, overriding the per-page choice.
   */
  boolean                skipVisible     = true;
  public boolean         rightToLeft     = false;
  public List<ImageView> dotViews;
  /**
   * Set once in setupDots from the fragment count; pages added after that do not change it.
   */
  public int pageCount;

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.rightToLeft = ReminderUtils.isRightToLeft(this);
    // The no-title feature must be requested before setContentView, which Android enforces by
    // throwing.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                              WindowManager.LayoutParams.FLAG_FULLSCREEN);
    this.setContentView(R.layout.intro_layout);

    // Set some listeners. Skip and done call abstract methods defined in subclasses
    final TextView skipView = (TextView) findViewById(R.id.skip);
    final TextView nextView = (TextView) findViewById(R.id.next);
    final TextView doneView = (TextView) findViewById(R.id.done);
    skipView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSkip();
      }
    });
    nextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // In right-to-left mode next goes to the lower index, since pages run from high to low.
        viewPager.setCurrentItem(rightToLeft ? viewPager.getCurrentItem() - 1 : viewPager
            .getCurrentItem() + 1);
      }
    });
    doneView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onDone();
      }
    });
    // Created before onPagesReady so that addPage can notify an adapter that already exists.
    this.pagerAdapter = new IntroPagerAdapter(super.getSupportFragmentManager(), fragments);

    viewPager = (ViewPager) findViewById(R.id.view_pager);
    viewPager.setAdapter(pagerAdapter);

    // Let the overriding task add the views/fragments it wants to display.
    onPagesReady(savedInstanceState);

    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      public void onPageScrollStateChanged(int pos) {
      }

      public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
      }

      public void onPageSelected(int pos) {
        highlightDot(pos);
        // The last page is index 0 right-to-left and pageCount - 1 otherwise; with 4 pages
        // left-to-right, page 3 swaps skip and next for done.
        if (pos == (rightToLeft ? 0 : pageCount - 1)) {
          // Is last page
          skipView.setVisibility(View.INVISIBLE);
          nextView.setVisibility(View.GONE);
          doneView.setVisibility(View.VISIBLE);
        }
        else {
          // Not the last page
          skipView.setVisibility(View.VISIBLE);
          doneView.setVisibility(View.GONE);
          nextView.setVisibility(View.VISIBLE);
        }
        if (!skipVisible) {
          skipView.setVisibility(View.INVISIBLE);
        }
      }
    });

    // Setup the indicator dots for each page
    setupDots();
    // Right to left, the first page is the highest index, as the dots show.
    if (rightToLeft) {
      // With 4 pages this selects item 3, which is the first page as the user sees it.
      viewPager.setCurrentItem(pageCount - 1);
    }
  }

  private void setupDots() {
    LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
    dotViews = new ArrayList<ImageView>();
    // Reads the list after onPagesReady has filled it, so onCreate must keep this call after that
    // one.
    pageCount = fragments.size();
    for (int i = 0; i < pageCount; i++) {
      // add a new ImageView for every page, and set its default color/drawable
      ImageView dot = new ImageView(this);
      dot.setImageDrawable(getResources().getDrawable(R.drawable.indicator_dot_grey));
      // add it to both the dotView variable and the dot layout
      dotLayout.addView(dot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                           ViewGroup.LayoutParams.WRAP_CONTENT));
      dotViews.add(dot);
    }
    // Set the starting position
    highlightDot(rightToLeft ? pageCount - 1 : startPage);
  }

  /**
   * Lights only the dot at idx; an index outside the list leaves every dot grey.
   */
  public void highlightDot(int idx) {
    Resources res = getResources();
    for (int i = 0; i < dotViews.size(); i++) {
      Drawable d = res.getDrawable(i == idx ? R.drawable.indicator_dot_white
          : R.drawable.indicator_dot_grey);
      dotViews.get(i).setImageDrawable(d);
    }
  }

  // Abstract methods for subclasses to implement.
  public abstract void onSkip();

  public abstract void onDone();

  public abstract void onPagesReady(Bundle savedInstanceState);

  /**
   * Adds a new page to the introduction activity.
   * 
   * @param afragment the fragment to display as a new page
   * @param context the context instantiating the new fragment
   */
  public void addPage(Fragment afragment, Context context) {
    // Adds a fresh instance of the same class, made by name with no arguments, rather than the
    // fragment passed in, so any arguments or state on that object are not carried over.
    fragments.add(Fragment.instantiate(context, afragment.getClass().getName()));
    pagerAdapter.notifyDataSetChanged();
  }

  public void setBottomColor(int color) {
    LinearLayout bottomBar = (LinearLayout) findViewById(R.id.bottom);
    bottomBar.setBackgroundColor(color);
  }

  public void setSeparatorColor(int color) {
    TextView separator = (TextView) findViewById(R.id.bottom_separator);
    separator.setBackgroundColor(color);
  }

  /**
   * FragmentPagerAdapter only calls getItem for positions the fragment manager does not already
   * hold; positions map straight onto the live list.
   */
  public static class IntroPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> pages;

    public IntroPagerAdapter(FragmentManager fm, List<Fragment> pages) {
      super(fm);
      this.pages = pages;
    }

    @Override
    public Fragment getItem(int index) {
      return pages.get(index);
    }

    @Override
    public int getCount() {
      return pages.size();
    }
  }

}
