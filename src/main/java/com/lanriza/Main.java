/*
 * Builds MyFrame on the Swing event thread, where Swing components must be created and used.
 */
package com.lanriza;

import javax.swing.SwingUtilities;

/**
 * Starts the program: opens the import window on the Swing event thread.
 */
public class Main {
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new MyFrame("Nhập dữ liệu Firestore"));
    }
}
