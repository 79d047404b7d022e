#!/usr/bin/env bash
# Runs a command against the Firestore stand-in: installs and starts the emulator of
# firestore-emulator.js on a loopback port (FIRESTORE_PORT, default 8181), points firebase-admin at
# it through FIRESTORE_EMULATOR_HOST, runs the command with stubs/ as the working directory, where
# FirebaseConnector finds the throwaway ./firestore_private_key.json, then stops the emulator and
# exits with the command's code.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${FIRESTORE_PORT:-8181}"
[ -d node_modules ] || npm ci --no-audit --no-fund --silent
LOG="$(mktemp)"
node firestore-emulator.js "$PORT" > "$LOG" 2>&1 &
EMULATOR=$!
trap 'kill "$EMULATOR" 2>/dev/null || true; rm -f "$LOG"' EXIT
for _ in $(seq 100); do
    grep -q listening "$LOG" && break
    kill -0 "$EMULATOR" 2>/dev/null || { cat "$LOG"; exit 1; }
    sleep 0.1
done
grep -q listening "$LOG" || { echo "Firestore emulator did not start"; exit 1; }
export FIRESTORE_EMULATOR_HOST="localhost:$PORT"
"$@"
