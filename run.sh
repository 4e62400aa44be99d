#!/usr/bin/env bash
# Starts sgdisp in its host: serves DIR (default: here), which holds the plot file,
# on 127.0.0.1:8000 and runs the applet with IcedTea-Web's javaws until it ends.
set -eu
dir=${1:-.}
here=$(cd "$(dirname "$0")" && pwd)
cp "$here/target/sgdisp.jar" "$dir"
[ "$here/sgdisp.jnlp" -ef "$dir/sgdisp.jnlp" ] || cp "$here/sgdisp.jnlp" "$dir"
cd "$dir"
python3 -m http.server 8000 --bind 127.0.0.1 &
server=$!
trap 'kill $server' EXIT
javaws -Xnofork sgdisp.jnlp
