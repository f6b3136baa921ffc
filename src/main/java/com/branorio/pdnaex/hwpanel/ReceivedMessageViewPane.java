/*
 * Shows messages as text, one per line, in a read-only monospaced area inside a scroll pane. Every
 * populate call clears and rebuilds the whole text and restores a non-empty selection. In
 * keep-at-bottom mode it follows the end of the text when the view was already at the bottom. The
 * caret never updates, so appending does not move the view. Scrolling to the bottom is deferred
 * through a flag that the scroll bar's change listener consumes once the scroll range changes.
 */
package com.branorio.pdnaex.hwpanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultCaret;

public class ReceivedMessageViewPane<E> extends JPanel
{
	/**
	 * mScrollToBottomNow is a one-shot request set by populate and cleared by the listener after
	 * it scrolls.
	 */
	private boolean mKeepAtBottom, mScrollToBottomNow;
	private boolean mDelimitMessages;
	private JScrollPane mScrollPane;
	private JTextArea mMessageTextArea;
	
	public ReceivedMessageViewPane(boolean keepAtBottom, boolean delimitMessages, boolean wrapLines)
	{
		mKeepAtBottom = keepAtBottom;
		mDelimitMessages = delimitMessages;
		mMessageTextArea = new JTextArea();
		mMessageTextArea.setEditable(false);
		
		// Keeps the default text size but switches to a monospaced face.
		int fontSize = mMessageTextArea.getFont().getSize();
		mMessageTextArea.setFont(new Font("Monospaced", Font.PLAIN, fontSize));

		if (wrapLines)
		{
			mMessageTextArea.setLineWrap(true);
			mMessageTextArea.setWrapStyleWord(true);
		}
		
		((DefaultCaret)mMessageTextArea.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		mScrollPane = new JScrollPane(mMessageTextArea);
		this.setLayout(new BorderLayout());
		this.add(mScrollPane, BorderLayout.CENTER);
		
		mScrollPane.getVerticalScrollBar().getModel().addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				// Acts on the next scroll bar model change after populate, when the maximum
				// reflects the new text.
				if (mScrollToBottomNow)
				{
					JScrollBar scrollBar = mScrollPane.getVerticalScrollBar();
					scrollBar.setValue(scrollBar.getMaximum());
					mScrollToBottomNow = false;
				}
			}			
		});
	}
	
	public void populate(Collection<E> messages, boolean forceScrollToTop)
	{
		// Captured before clear, which empties the text and so loses the selection and the bottom
		// position.
		SelectionRange selRange = this.getSelectionRange();

		boolean isScrolledToBottom = isScrolledToBottom();

		clear();
		
		if (forceScrollToTop && !mKeepAtBottom)
			scrollToTop();
		
		if (messages == null || messages.isEmpty())
			return;
		
		for (E message : messages)
			appendMessage(message);
		
		if ((!forceScrollToTop) && selRange.getStart() != selRange.getEnd())
		{
			select(selRange);
		}
		
		// Example: in keep-at-bottom mode, a view resting at the bottom or a forced refresh both
		// follow the new end; a view scrolled up gets no scroll request.
		if (mKeepAtBottom && (isScrolledToBottom || forceScrollToTop))
			// Scroll to bottom, but don't scroll until the component layout has settled.
			mScrollToBottomNow = true;
	}
	
	private void appendMessage(E message)
	{
		mMessageTextArea.append(message.toString());
		mMessageTextArea.append("\n");
		if (mDelimitMessages)
			mMessageTextArea.append("\n");
	}
	
	private void scrollToTop()
	{
		mScrollPane.getVerticalScrollBar().setValue(0);
	}
	
	private boolean isScrolledToBottom()
	{
		Dimension d = mMessageTextArea.getSize();
		Rectangle view = mScrollPane.getViewport().getViewRect();
		// The bottom is reached when the visible rectangle's lower edge meets the text area's
		// height.
		return view.y + view.height >= d.height;
	}
	
	public void clear()
	{
		mMessageTextArea.setText("");
	}
	
	private SelectionRange getSelectionRange()
	{
		return new SelectionRange(mMessageTextArea.getSelectionStart(), mMessageTextArea.getSelectionEnd());
	}

	private void select(SelectionRange selRange)
	{
		mMessageTextArea.select(selRange.getStart(), selRange.getEnd());
	}
	
	private final static class SelectionRange
	{
		private int mStart, mEnd;
		
		public SelectionRange(int start, int end)
		{
			mStart = start;
			mEnd = end;
		}
		
		public int getStart()
		{
			return mStart;
		}
		
		public int getEnd()
		{
			return mEnd;
		}
	}		
}
