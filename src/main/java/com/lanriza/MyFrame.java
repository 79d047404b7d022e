/*
 * Builds a fixed-size Swing window that imports spreadsheet rows into a Firestore path or deletes
 * a collection there, both through FirebaseConnector. The constructor obtains the connector,
 * builds the frame, calls initUI and only then shows the window. initUI creates the text fields
 * and combo box as locals that its three button listeners capture; the listeners share the frame
 * and connector fields. A product import reads rows with ExcelReader, uploads them, then raises
 * the parent document's numProducts count by the number added.
 */
package com.lanriza;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.filechooser.FileSystemView;

public class MyFrame {

    private JFrame frame;
    /**
     * Stays null when getInstance throws; the submit and delete listeners retry it before doing
     * any work.
     */
    private FirebaseConnector connector;

    private static final int WIDTH = 300;
    private static final int HEIGHT = 300;

    /**
     * The name becomes the window title.
     */
    public MyFrame(String name) {
        try {
            connector = FirebaseConnector.getInstance();
        } catch (IOException e) {
            // frame is not yet assigned here, so the dialog has no parent component.
            JOptionPane.showMessageDialog(frame, "Lỗi internet, hoặc phía server", "Lỗi", JOptionPane.ERROR_MESSAGE);
        }

        frame = new JFrame(name);
        frame.setSize(WIDTH, HEIGHT);
        frame.setResizable(false);
        frame.setLocationRelativeTo(null);
        // Closing the window ends the whole JVM, not just this frame.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // The panel is added before setVisible so the first display already contains every
        // component.
        initUI();

        frame.setVisible(true);
    }

    private void initUI() {
        JPanel panel = new JPanel();
        JPanel botPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
        JButton chooseFileButton = new JButton("Chọn File");
        JButton submitButton = new JButton("Lưu vào Firestore");
        JButton deleteButton = new JButton("Xóa Filestore");
        // Holds the absolute path picked in the chooser; it is read-only, so the chooser is the
        // only way to set it.
        JTextField path = new JTextField(20);
        JTextField firestorePath = new JTextField(20);
        JTextField parentPath = new JTextField(20);
        JLabel firestorePathLabel = new JLabel("Nhập path lưu data trên Firestore");
        JLabel parentPathLabel = new JLabel("Parent document path");
        JLabel typeLabel = new JLabel("File Excel chứa");
        // These two strings must match the equals checks in the submit listener exactly, or no
        // reader branch runs.
        JComboBox<String> typeList = new JComboBox<>(new String[]{"store", "product"});

        panel.setLayout(boxLayout);

        chooseFileButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        chooseFileButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The chooser opens in the platform's home directory and accepts files only.
                JFileChooser jfc = new JFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());

                jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                jfc.setDialogTitle("Chọn file");
                int returnValue = jfc.showOpenDialog(frame);

                // Cancel or close leaves the previous path text unchanged.
                if (returnValue == JFileChooser.APPROVE_OPTION) {
                    File selectedFile = jfc.getSelectedFile();
                    if (selectedFile != null) {
                        path.setText(selectedFile.getAbsolutePath());
                    }
                }
            }
        });
        submitButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        submitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // When the connector is missing, this click only retries the connection; the user
                // must click again to upload.
                if (connector == null) {
                    try {
                        connector = FirebaseConnector.getInstance();
                    } catch (IOException e1) {
                        JOptionPane.showMessageDialog(frame, "Lỗi internet, hoặc phía server", "Lỗi", JOptionPane.ERROR_MESSAGE);
                    }
                }
                else {
                    String selectedValue = (String) typeList.getSelectedItem();
                    List<Map<String, Object>> list = null;
                    // Passed into getProductData and later read at index 0 for the parent's
                    // current product count.
                    List<Map<String, Object>> parentStore = new ArrayList<>();

                    // If neither value matched, list would stay null and the check below reports
                    // no data.
                    if (selectedValue.equals("store"))
                        list = ExcelReader.getInstance().getStoreData(path.getText());
                    else if (selectedValue.equals("product"))
                        list = ExcelReader.getInstance().getProductData(path.getText(), parentPath.getText(), parentStore);

                    if (list == null) {
                        JOptionPane.showMessageDialog(frame, "Không có dữ liệu.", "Lỗi", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    int numResult;

                    // The assignment inside the condition keeps the count of added documents; zero
                    // or a negative result is treated as failure and nothing else is written.
                    if ((numResult = connector.addDocuments(firestorePath.getText(), list)) > 0) {
                        if (selectedValue.equals("product"))
                        {
                            Map<String, Object> map = new HashMap<>();
                            // The base count comes from the first map that getProductData put into
                            // parentStore, and the number of documents just added is added to it.
                            // For example, 12 existing products plus 5 added rows gives numProducts
                            // = 17. This needs the reader to have filled parentStore with a numeric
                            // "numProducts" value; that holds only for the "product" branch.
                            map.put("numProducts", ((Number)parentStore.get(0).get("numProducts")).intValue() + numResult);
                            // Only this product path writes to the parent document named in
                            // parentPath; store imports skip it.
                            if (connector.updateStore(parentPath.getText(), map))
                                JOptionPane.showMessageDialog(frame, "Đã hoàn thành", "Thông báo", JOptionPane.INFORMATION_MESSAGE);
                            else
                                JOptionPane.showMessageDialog(frame, "Lỗi internet, hoặc phía server, hoặc do file, đường dẫn không hợp lệ", "Lỗi", JOptionPane.ERROR_MESSAGE);
                        }
                        else
                            JOptionPane.showMessageDialog(frame, "Đã hoàn thành", "Thông báo", JOptionPane.INFORMATION_MESSAGE);
                    }
                    else
                        JOptionPane.showMessageDialog(frame, "Lỗi internet, hoặc phía server, hoặc do file, đường dẫn không hợp lệ", "Lỗi", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        deleteButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same retry rule as submit: a null connector means this click only reconnects and
                // deletes nothing.
                if (connector == null) {
                    try {
                        connector = FirebaseConnector.getInstance();
                    } catch (IOException e1) {
                        JOptionPane.showMessageDialog(frame, "Lỗi internet, hoặc phía server", "Lỗi", JOptionPane.ERROR_MESSAGE);
                    }
                }
                else {
                    // Deletes whatever collection path is typed in the Firestore field; an empty
                    // field is passed through unchanged.
                    if (connector.deleteCollection(firestorePath.getText()))
                        JOptionPane.showMessageDialog(frame, "Xóa thành công", "Thông báo", JOptionPane.INFORMATION_MESSAGE);
                    else
                        JOptionPane.showMessageDialog(frame, "Xảy ra lỗi trong quá trình xóa.", "Lỗi", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        path.setAlignmentX(Component.CENTER_ALIGNMENT);
        // BoxLayout stretches components to their maximum size, so capping it at the preferred
        // size keeps each field at its 20-column width.
        path.setMaximumSize(path.getPreferredSize());
        path.setEditable(false); // Không cho phép chỉnh sửa đường dẫn
        firestorePath.setAlignmentX(Component.CENTER_ALIGNMENT);
        firestorePath.setMaximumSize(firestorePath.getPreferredSize());
        parentPath.setAlignmentX(Component.CENTER_ALIGNMENT);
        parentPath.setMaximumSize(parentPath.getPreferredSize());
        firestorePathLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        parentPathLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        typeLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

        // botPanel keeps JPanel's default flow layout, placing the two buttons side by side under
        // the vertical stack.
        botPanel.add(submitButton);
        botPanel.add(deleteButton);

        typeList.setAlignmentX(Component.CENTER_ALIGNMENT);
        typeList.setMaximumSize(typeList.getPreferredSize());

        panel.add(chooseFileButton);
        // Rigid areas add fixed 10-pixel vertical gaps between groups of components.
        panel.add(Box.createRigidArea(new Dimension(0, 10)));
        panel.add(path);
        panel.add(Box.createRigidArea(new Dimension(0, 10)));
        panel.add(new JSeparator());
        panel.add(firestorePathLabel);
        panel.add(firestorePath);
        panel.add(parentPathLabel);
        panel.add(parentPath);
        panel.add(typeLabel);
        panel.add(typeList);
        panel.add(Box.createRigidArea(new Dimension(0, 10)));
        panel.add(botPanel);

        // The frame is 300 by 300 and not resizable, so the whole vertical panel must fit inside
        // it.
        frame.add(panel);
    }
}
