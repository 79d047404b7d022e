// Stand-in for Cloud Firestore: starts the in-memory Firestore gRPC emulator from the npm package
// @firestore-emulator/server on the port given as argument. Data lives until it stops.
const { FirestoreServer } = require("@firestore-emulator/server");

const port = Number(process.argv[2] || 8181);
const server = new FirestoreServer();
server.start(port).then(() => console.log(`Firestore emulator listening on ${port}`));
process.on("SIGTERM", () => {
    server.stop();
    process.exit(0);
});
