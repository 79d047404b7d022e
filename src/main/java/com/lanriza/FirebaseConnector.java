package com.lanriza;

import com.google.api.core.ApiFuture;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.firestore.CollectionReference;
import com.google.cloud.firestore.DocumentReference;
import com.google.cloud.firestore.DocumentSnapshot;
import com.google.cloud.firestore.Firestore;
import com.google.cloud.firestore.QueryDocumentSnapshot;
import com.google.cloud.firestore.QuerySnapshot;
import com.google.cloud.firestore.WriteBatch;
import com.google.cloud.firestore.WriteResult;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.cloud.FirestoreClient;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Holds the single Firestore client. Firebase initializes its default app only once, and the
 * singleton keeps this to one call.
 */
public class FirebaseConnector {
    private Firestore fs;
    private static FirebaseConnector instance=null;

    /**
     * Throws IOException when the key file is absent from the working directory. getInstance then
     * keeps no instance and tries again on its next call.
     */
    private FirebaseConnector() throws IOException {
        // Initialize Firebase
        // Private key file is read from the working directory
        GoogleCredentials credentials;
        try (FileInputStream serviceAccount = new FileInputStream("./firestore_private_key.json")) {
            credentials = GoogleCredentials.fromStream(serviceAccount);
        }

        // Construct a reference to firestore
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setCredentials(credentials)
                .setDatabaseUrl("https://YOUR_PROJECT_ID.firebaseio.com")
                .build();
        FirebaseApp.initializeApp(options);
        fs = FirestoreClient.getFirestore();
    }

    /**
     * Deletes a collection
     * @param path
     * @return true if the deletion completed, false on an empty path or an error
     */
    public boolean deleteCollection(String path) {
        if (path==null || path.trim().equals("")) return false;
        try {
            // A full batch may have more documents behind it, so the loop stops only on a batch of
            // fewer than 100. A collection of exactly 100 costs one more, empty query.
            int deleteBatch = 100;
            CollectionReference colRef = fs.collection(path);
            int deleted;

            do {
                deleted = 0;
                ApiFuture<QuerySnapshot> future = colRef.limit(deleteBatch).get();
                List<QueryDocumentSnapshot> documents = future.get().getDocuments();

                // For document loop
                for (QueryDocumentSnapshot document : documents) {
                    document.getReference().delete().get();
                    deleted++;
                }
            } while (deleted >= deleteBatch);

            // An empty collection also returns true.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Add a set of documets by using Batch Write
     * @param firestoreCollection
     * @param documents
     * @return number of actually added documents
     */
    public int addDocuments(String firestoreCollection, List<Map<String, Object>> documents) {
        if (firestoreCollection==null || firestoreCollection.trim().equals("")) return 0;
        // documents must not be null. An empty list returns 0 without a commit.
        if (documents.size()<=0) return 0;

        WriteBatch batch = fs.batch();
        for (Map<String, Object> document : documents) {
            // document() with no argument gives each new document a generated ID, so adding the
            // same data again creates duplicates.
            DocumentReference docRef = fs.collection(firestoreCollection).document();
            batch.set(docRef, document);
        }
        // A batch commits all of its writes or none, so the result is either documents.size() or
        // 0.
        ApiFuture<List<WriteResult>> future = batch.commit();
        try {
            List<WriteResult> writeResults = future.get();
            if (writeResults==null) return 0;
            return writeResults.size();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Read an document according to its path (collection/document/...)
     * When reading a document, the application include the Document ID in the object as "id"
     * @param documentPath
     * @return a document
     */
    public Map<String, Object> getSingleDocument(String documentPath) {
        if (documentPath==null || documentPath.trim().equals("")) return null;
        ApiFuture<DocumentSnapshot> future = fs.document(documentPath).get();
        try {
            DocumentSnapshot doc = future.get();
            if (!doc.exists()) return null;
            Map<String, Object> data = doc.getData();
            // Overwrites any stored field named "id".
            data.put("id", doc.getId()); // include doc_id into data
            return data;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Update fields of a document
     * If field does not exist, the field will be created
     * @param path Document's path
     * @param map    Put name of field and its value to a map
     * @return If successfully updating a document, return true, otherwise return false
     */
    public boolean updateStore(String path, Map<String, Object> map) {
        // update() fails on a document that does not exist, which this method reports as false.
        // Only the fields in map are changed.
        DocumentReference docRef = fs.document(path);
        try {
            WriteResult writeResult = docRef.update(map).get();
            if (writeResult==null) return false;
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static FirebaseConnector getInstance() throws IOException {
        if (instance==null) instance=new FirebaseConnector();
        return instance;
    }
}
