#!/usr/bin/env bash
# Build step run by Maven (antrun, before the tests): makes a self-signed certificate for the WeChat OAuth
# stand-in and a trust store holding it (the app's JVM trusts it through javax.net.ssl.trustStore), then starts
# stubs/server.py on 127.0.0.1:<port>; the server ends when the Maven process that started it ends.
set -euo pipefail
dir="$1"; port="$2"; base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$dir"
if [ ! -f "$dir/trust.jks" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -keyout "$dir/key.pem" -out "$dir/cert.pem" -days 3650 \
    -subj /CN=api.weixin.qq.com -addext subjectAltName=DNS:api.weixin.qq.com 2>/dev/null
  keytool -importcert -noprompt -alias stub -file "$dir/cert.pem" -keystore "$dir/trust.jks" -storepass changeit >/dev/null
fi
# A server left by an earlier run on this port is stopped first, so each run starts from empty state.
if command -v fuser >/dev/null; then fuser -k "$port/tcp" >/dev/null 2>&1 || true; fi
setsid python3 "$base/stubs/server.py" --port "$port" --dir "$dir" --watch-pid "$PPID" \
  > "$dir/server.log" 2>&1 < /dev/null &
for _ in $(seq 50); do
  (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && exit 0
  sleep 0.2
done
echo "stubs/server.py did not start; see $dir/server.log" >&2; exit 1
