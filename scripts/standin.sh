#!/bin/bash
# Starts the stand-in for the outside services (stubs/standin/StandinServer.java) on 127.0.0.1:8090,
# in the background, with its log and pid under .data/.
#   scripts/standin.sh          start it (unless it runs already)
#   scripts/standin.sh stop     stop it
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
PID=$ROOT/.data/standin.pid
PORT=8090
mkdir -p "$ROOT/.data"

if [ "$1" = stop ]; then
	[ -f "$PID" ] && kill "$(cat "$PID")" 2>/dev/null || true
	rm -f "$PID"
	exit 0
fi

if [ -f "$PID" ] && kill -0 "$(cat "$PID")" 2>/dev/null; then
	exit 0
fi
nohup java "$ROOT/stubs/standin/StandinServer.java" $PORT "$ROOT/stubs/standin/data.txt" \
	</dev/null >"$ROOT/.data/standin.log" 2>&1 &
echo $! >"$PID"
for i in $(seq 1 30); do
	grep -q "standin on" "$ROOT/.data/standin.log" 2>/dev/null && exit 0
	sleep 1
done
cat "$ROOT/.data/standin.log"
exit 1
