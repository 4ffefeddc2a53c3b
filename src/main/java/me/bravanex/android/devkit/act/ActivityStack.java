/*
 * Keeps one process-wide list of activities in the order they were added, so code can list them or
 * finish them by class or all at once.
 */
package me.bravanex.android.devkit.act;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ActivityStack {

  private final Stack<Activity> stack = new Stack<>();

  private ActivityStack() {}

  /**
   * The holder class loads on the first getInstance() call, which creates the single instance
   * lazily.
   */
  private static class SingleHolder {
    private static ActivityStack INSTANCE = new ActivityStack();
  }

  public static ActivityStack getInstance() {
    return SingleHolder.INSTANCE;
  }

  public void add(Activity activity) {
    stack.push(activity);
  }

  public void remove(Activity activity) {
    stack.remove(activity);
  }

  /**
   * Returns a copy in push order, oldest first.
   */
  public List<Activity> getActivity() {
    return new ArrayList<>(stack);
  }

  public void finish(Class<? extends Activity> clazz) {
    // Matches are collected first and removed afterwards, because removing during the for-each
    // loop would throw ConcurrentModificationException. Only the exact class matches, not its
    // subclasses.
    List<Activity> finishList = new ArrayList<>();
    for (Activity activity : stack) {
      if (activity.getClass().equals(clazz)) {
        finishList.add(activity);
      }
    }

    for (Activity activity : finishList) {
      stack.remove(activity);
      activity.finish();
    }
  }

  public void finishAll() {
    for (Activity activity : stack) {
      activity.finish();
    }
    stack.clear();
  }
}
