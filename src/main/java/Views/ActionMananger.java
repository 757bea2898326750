/*
 * Keeps undo and redo history for one ArtBord as two stacks of Action objects and replays them
 * against that board. A new action is pushed onto the undo stack and wipes the redo stack. Undo
 * pops an action, reverts it according to its concrete type and moves it to the redo stack. Redo
 * pops from there, reapplies the action and pushes it back without clearing anything. Each step
 * notifies a registered listener through a distinct callback, so the listener must be set before
 * any action is recorded or replayed. Board selection is cleared before and after every undo and
 * redo.
 */
package Views;

import Action.ActionAddBackground;
import Action.ActionAddDrawable;
import Action.ActionClearAll;
import Action.ActionDeleteDrawable;
import Action.ActionDuplicateView;
import Action.ActionEditText;
import Action.ActionFlipChange;
import Action.ActionIndexChange;
import Action.ActionMerge;
import Action.ActionMoveView;
import Action.ActionPathAdded;
import Action.ActionResizeText;
import Action.ActionRotateAndZoom;
import Action.Action;

import EventListner.ActionRegisterdListner;

import SOLNERIX.DensityUtil;
import SOLNERIX.ImageLoader;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanneren.docomics.R;
import com.lanneren.docomics.customviews.StickerTextView;
import com.lanneren.docomics.customviews.StickerView;

import java.io.IOException;
import java.util.Stack;

public class ActionMananger {
    private ArtBord artBord;
    private Context context;
    /**
     * Undo stack; its top is the most recent action that can be reverted.
     */
    private Stack<Action> actions = new Stack<>();
    /**
     * Redo stack; only undo fills it, and recording a fresh action empties it.
     */
    private Stack<Action> undoActions = new Stack<>();
    private ActionRegisterdListner actionRegisterdListner;

    public ActionMananger(Context context, ArtBord artBord) {
        this.artBord = artBord;
        this.context = context;
    }

    /**
     * Callers should check this before calling undo, because popping an empty java.util.Stack
     * throws EmptyStackException.
     */
    public boolean noActionLeftToUndo() {
        return actions.isEmpty();
    }


    /**
     * The same check guards redo, which pops this stack.
     */
    public boolean noActionLeftToRedo() {
        return undoActions.isEmpty();
    }

    public void addAction(Action action) {
        Log.v("action : ", action.getClass().getSimpleName());
        // A new action makes any pending redo invalid, so the redo stack is cleared before the
        // push.
        emptyRedo();
        actions.push(action);
        actionRegisterdListner.onActionRegisterd();
    }

    /**
     * Unlike addAction, this does not clear the redo stack, so remaining redo entries stay
     * available; the listener is told the push came from a redo.
     */
    private void addActionFromRedo(Action action) {
        actions.push(action);
        actionRegisterdListner.onActionRegisterdFromRedo();
    }

    /**
     * Stores a reverted action for a later redo and signals the listener through its undo
     * callback.
     */
    private void addUndidAction(Action action) {
        undoActions.push(action);
        actionRegisterdListner.onActionRegisterdFromUndo();
    }

    /**
     * Pops rather than peeks, so the action leaves the undo stack even if the revert that follows
     * fails.
     */
    public Action getAction() {
        return actions.pop();
    }

    public Action getUndidAction() {
        return undoActions.pop();
    }

    public void setActionRegisterdListner(ActionRegisterdListner actionRegisterdListner) {
        this.actionRegisterdListner = actionRegisterdListner;
    }

    public void emptyRedo() {
        undoActions.clear();
    }

    public void emptyUndo() {
        actions.clear();
    }

    public void undo() {

        artBord.clearAllSelection();
        Action action = getAction();
        Log.v("TAAAAA", action.getClass().getSimpleName());
        // Dispatches on the concrete Action class; a type with no matching branch is still moved
        // to the redo stack unchanged.
        if (action instanceof ActionAddBackground) {
            ActionAddBackground ac = (ActionAddBackground) action;
            try {
                // An IOException from reloading the previous background is swallowed, and the
                // action still moves to the redo stack.
                undoActionAddBackground(ac);
            } catch (IOException io) {
            }
        } else if (action instanceof ActionAddDrawable) {
            ActionAddDrawable drawable = (ActionAddDrawable) action;
            // Removes the topmost item rather than a stored index, so it relies on the added item
            // still being last; for example, with four items, index 3 is deleted.
            undoActionAddDrawable();
        } else if (action instanceof ActionDeleteDrawable) {
            ActionDeleteDrawable ac = (ActionDeleteDrawable) action;
            undoActionDeleteDrawable(ac);
        } else if (action instanceof ActionIndexChange) {
            ActionIndexChange ac = (ActionIndexChange) action;
            undoIndexChange(ac);
        } else if (action instanceof ActionMoveView) {
            ActionMoveView actionMoveView = (ActionMoveView) action;
            undoMoveView(actionMoveView);
        } else if (action instanceof ActionRotateAndZoom) {
            ActionRotateAndZoom actionRotateAndZoom = (ActionRotateAndZoom) action;
            undoRotateAndZoomView(actionRotateAndZoom);
        } else if (action instanceof ActionDuplicateView) {
            ActionDuplicateView view = (ActionDuplicateView) action;
            undoDuplicate();
        } else if (action instanceof ActionEditText) {
            ActionEditText actionEditText = (ActionEditText) action;
            undoActionEditText(actionEditText);
        } else if (action instanceof ActionFlipChange) {
            ActionFlipChange actionFlipChange = (ActionFlipChange) action;
            undoActionFlipChange(actionFlipChange);
        } else if (action instanceof ActionPathAdded) {
            ActionPathAdded actionPathAdded = (ActionPathAdded) action;
            undoActionPathAdded(actionPathAdded);
        } else if (action instanceof ActionClearAll) {
            ActionClearAll actionClearAll = (ActionClearAll) action;
            undoActionClearAll(actionClearAll);
        } else if (action instanceof ActionResizeText) {
            ActionResizeText actionResizeText = (ActionResizeText) action;
            undoResizeText(actionResizeText);
        } else if (action instanceof ActionMerge) {
            ActionMerge actionMerge = (ActionMerge) action;
            undoActionMerge(actionMerge);
        }
        addUndidAction(action);
        artBord.clearAllSelection();
    }

    private void undoActionAddBackground(ActionAddBackground ac) throws IOException {
        // A recorded previous link is reloaded through ImageLoader; without one, the board goes
        // back to white and its link is set to null.
        if (ac.getPreviousBackgroundLink() != null) {
            Log.v("background link", ac.getPreviousBackgroundLink());
            ImageLoader.loadBackground(context, ImageLoader.getBackgroundLink(ac.getPreviousBackgroundLink()), artBord);
        } else {
            artBord.setBackgroundColor(context.getResources().getColor(R.color.white));
            artBord.setBackgroundLink(null);
        }

    }

    private void undoActionAddDrawable() {
        artBord.deleteView(artBord.getViewCount() - 1);
    }

    private void undoActionDeleteDrawable(ActionDeleteDrawable ac) {
        // Reinserts the removed item object at the index it was deleted from.
        artBord.addView(ac.getArtBordDrawable(), ac.getAtIndex());
    }

    private void undoIndexChange(ActionIndexChange change) {
        // Reverses a reorder: for example, an item moved from 1 to 3 is read at 3, removed, then
        // reinserted at 1. The item is read before deletion so the reference is kept.
        ArtbordItem drawable = artBord.getArtbordItemAtIndex(change.getToIndex());
        artBord.deleteView(change.getToIndex());
        artBord.addView(drawable, change.getFromIndex());
    }

    private void undoMoveView(ActionMoveView actionMoveView) {
        // Restores the layout params captured before the move; invalidate asks for a redraw.
        actionMoveView.getView().setLayoutParams(actionMoveView.getFromLayoutParams());
        actionMoveView.getView().invalidate();


    }

    private void undoResizeText(ActionResizeText actionResizeText) {
        // Both the outer view's params and its inner main view's params are restored from values
        // captured before the resize; the view must be a StickerTextView or the cast throws.
        actionResizeText.getView().setLayoutParams(actionResizeText.getFromLayoutParamsBig());
        ((StickerTextView) actionResizeText.getView()).getMainView().setLayoutParams(actionResizeText.getFromLayoutParamsSmall());
        Log.i("big", actionResizeText.getFromLayoutParamsBig().width + " " + actionResizeText.getFromLayoutParamsBig().height);
        Log.i("small", actionResizeText.getFromLayoutParamsSmall().width + " " + actionResizeText.getFromLayoutParamsSmall().height);

        actionResizeText.getView().invalidate();
    }

    private void undoRotateAndZoomView(ActionRotateAndZoom actionRotateAndZoom) {
        // The same stored scale is applied to X and Y, so the zoom stays uniform, and the rotation
        // is restored with it.
        actionRotateAndZoom.getView().setScaleX(actionRotateAndZoom.getOldScale());
        actionRotateAndZoom.getView().setScaleY(actionRotateAndZoom.getOldScale());
        actionRotateAndZoom.getView().setRotation(actionRotateAndZoom.getOldRadians());
    }

    private void undoDuplicate() {
        // Like undoing an add, this removes the last item on the board, where the duplicate is
        // expected to be.
        artBord.deleteView(artBord.getViewCount() - 1);
    }

    private void undoActionEditText(ActionEditText actionEditText) {

        StickerTextView imageView = (StickerTextView) actionEditText.getArtBordText().getView();
        // Restores text, font, colour and size together; the stored size passes through
        // DensityUtil.dip2px and is truncated to int.
        TextManager.changeTextView(context, (TextView) imageView.getMainView(), actionEditText.getPreText(), actionEditText.getPrefont(), actionEditText.getPreColor(),
                (int) DensityUtil.dip2px(context, actionEditText.getPreSize()));
    }

    /**
     * HORIZANTAL flips about the Y axis; every other type flips about the X axis.
     */
    private void undoActionFlipChange(ActionFlipChange actionFlipChange) {
        StickerView imageView = (StickerView) actionFlipChange.getView();
        if (actionFlipChange.getType() == ActionFlipChange.HORIZANTAL)
            imageView.setRotationY(actionFlipChange.getOldScale());
        else
            imageView.setRotationX(actionFlipChange.getOldScale());

    }

    private void undoActionPathAdded(ActionPathAdded actionPathAdded) {
    }

    private void undoActionClearAll(ActionClearAll actionClearAll) {

    }

    private void undoActionMerge(ActionMerge actionMerge) {
        // Removes the merged item, then reinserts item2 before item1, the reverse of the order in
        // which redoActionMerge deletes them.
        artBord.deleteAtIndexToMerge(actionMerge.getIndexMerged());
        artBord.addView(actionMerge.getItem2(), actionMerge.getIndex2());
        artBord.addView(actionMerge.getItem1(), actionMerge.getIndex1());
    }

    public void redo() {
        artBord.clearAllSelection();
        // Throws EmptyStackException if there is nothing to redo; callers should check
        // noActionLeftToRedo first.
        Action action = getUndidAction();
        Log.v("TAAAAA", action.getClass().getSimpleName());
        if (action instanceof ActionAddBackground) {
            ActionAddBackground ac = (ActionAddBackground) action;
            try {
                redoActionBackground(ac);
            } catch (IOException io) {
                // Unlike undo, a failed background load prints its stack trace, and the action
                // still returns to the undo stack.
                io.printStackTrace();
            }

        } else if (action instanceof ActionAddDrawable) {
            ActionAddDrawable ac = (ActionAddDrawable) action;
            redoActionAddDrawable(ac);

        } else if (action instanceof ActionDeleteDrawable) {
            ActionDeleteDrawable ac = (ActionDeleteDrawable) action;
            redoActionDeleteDrawable(ac);
        } else if (action instanceof ActionIndexChange) {
            ActionIndexChange ac = (ActionIndexChange) action;
            redoIndexChange(ac);
        } else if (action instanceof ActionMoveView) {
            ActionMoveView actionMoveView = (ActionMoveView) action;
            redoMoveView(actionMoveView);
        } else if (action instanceof ActionRotateAndZoom) {
            ActionRotateAndZoom actionRotateAndZoom = (ActionRotateAndZoom) action;
            redoRotateAndZoomView(actionRotateAndZoom);
        } else if (action instanceof ActionDuplicateView) {
            ActionDuplicateView actionDuplicateView = (ActionDuplicateView) action;
            redoDuplicate(actionDuplicateView);
        } else if (action instanceof ActionEditText) {
            ActionEditText actionEditText = (ActionEditText) action;
            redoActionEditText(actionEditText);
        } else if (action instanceof ActionFlipChange) {
            ActionFlipChange actionFlipChange = (ActionFlipChange) action;
            redoActionFlipChange(actionFlipChange);
        } else if (action instanceof ActionPathAdded) {
            ActionPathAdded actionPathAdded = (ActionPathAdded) action;
            redoActionPathAdded(actionPathAdded);
        } else if (action instanceof ActionClearAll) {
            ActionClearAll all = (ActionClearAll) action;
            redoActionClearAll();
        } else if (action instanceof ActionResizeText) {
            ActionResizeText actionResizeText = (ActionResizeText) action;
            redoResizeText(actionResizeText);
        } else if (action instanceof ActionMerge) {
            ActionMerge actionMerge = (ActionMerge) action;
            redoActionMerge(actionMerge);
        }
        // The action goes back without the redo stack being cleared, so several undone actions can
        // be redone in turn.
        addActionFromRedo(action);
        artBord.clearAllSelection();
    }

    private void redoActionBackground(ActionAddBackground ac) throws IOException {
        // Applies the new link, or resets the board to white with a null link when the action
        // recorded none.
        if (ac.getBackgroundLink() != null) {
            ImageLoader.loadBackground(context, ImageLoader.getBackgroundLink(ac.getBackgroundLink()), artBord);
        } else {
            artBord.setBackgroundColor(context.getResources().getColor(R.color.white));
            artBord.setBackgroundLink(null);
        }

    }

    private void redoActionAddDrawable(ActionAddDrawable action) {
        // Re-adds the same item object that undo removed, using addView without an index.
        artBord.addView(action.getArtBordDrawable());
    }

    private void redoActionDeleteDrawable(ActionDeleteDrawable actionDeleteDrawable) {
        // Deletes at the recorded index, so the board's order must match what it was when the
        // delete was first made.
        artBord.deleteView(actionDeleteDrawable.getAtIndex());
    }

    private void redoIndexChange(ActionIndexChange actionIndexChange) {
        // Mirrors undoIndexChange: the item at fromIndex is read, removed, then reinserted at
        // toIndex.
        ArtbordItem drawable = artBord.getArtbordItemAtIndex(actionIndexChange.getFromIndex());
        artBord.deleteView(actionIndexChange.getFromIndex());
        artBord.addView(drawable, actionIndexChange.getToIndex());
    }

    private void redoMoveView(ActionMoveView actionMoveView) {
        Log.v("from", actionMoveView.getToLayoutParams().topMargin + " " + actionMoveView.getToLayoutParams().bottomMargin + " " + actionMoveView.getToLayoutParams().leftMargin);
        // Applies the layout params captured after the move.
        actionMoveView.getView().setLayoutParams(actionMoveView.getToLayoutParams());

    }

    private void redoResizeText(ActionResizeText actionResizeText) {
        // Applies both the outer and inner params, then invalidates both views.
        actionResizeText.getView().setLayoutParams(actionResizeText.getToLayoutParamsBig());
        ((StickerTextView) actionResizeText.getView()).getMainView().setLayoutParams(actionResizeText.getToLayoutParamsSmall());
        actionResizeText.getView().invalidate();
        ((StickerTextView) actionResizeText.getView()).getMainView().invalidate();
    }


    private void redoRotateAndZoomView(ActionRotateAndZoom actionRotateAndZoom) {
        // Reapplies the recorded scale to both axes along with the recorded rotation.
        actionRotateAndZoom.getView().setScaleX(actionRotateAndZoom.getScaleSize());
        actionRotateAndZoom.getView().setScaleY(actionRotateAndZoom.getScaleSize());
        actionRotateAndZoom.getView().setRotation(actionRotateAndZoom.getRadians());
    }

    private void redoDuplicate(ActionDuplicateView actionDuplicateView) {
        try {
            // Builds a new copy from the stored source item with duplicate() instead of reusing
            // the item undo removed; on IOException nothing is added, but the action still returns
            // to the undo stack.
            ArtbordItem artbordItem = actionDuplicateView.getArtBordDrawable().duplicate();
            artBord.addView(artbordItem);
        } catch (IOException io) {

        }
    }

    private void redoActionEditText(ActionEditText actionEditText) {

        StickerTextView imageView = (StickerTextView) actionEditText.getArtBordText().getView();
        Log.v("TAG", actionEditText.getNewText());
        // Works like undoing an edit, but applies the post-edit text, font, colour and size.
        TextManager.changeTextView(context, (TextView) imageView.getMainView(), actionEditText.getNewText(), actionEditText.getPostFont(),
                actionEditText.getPostColor(), (int) DensityUtil.dip2px(context, actionEditText.getPostSize()));
    }

    private void redoActionFlipChange(ActionFlipChange actionFlipChange) {
        StickerView imageView = (StickerView) actionFlipChange.getView();
        // Picks the axis the same way as undoActionFlipChange but applies the new value.
        if (actionFlipChange.getType() == ActionFlipChange.HORIZANTAL)
            imageView.setRotationY(actionFlipChange.getNewScale());
        else
            imageView.setRotationX(actionFlipChange.getNewScale());
    }

    private void redoActionPathAdded(ActionPathAdded actionPathAdded) {
    }

    private void redoActionClearAll() {

    }

    private void redoActionMerge(ActionMerge actionMerge) {
        // Removes the item at index1 first and then the one at index2, then inserts the merged
        // item at indexMerged.
        artBord.deleteAtIndexToMerge(actionMerge.getIndex1());
        artBord.deleteAtIndexToMerge(actionMerge.getIndex2());
        artBord.addView(actionMerge.getMerged(), actionMerge.getIndexMerged());
    }
}
