#!/usr/bin/env bash
# Starts the app's Parse backend on this machine: the real parse-server from npm on PostgreSQL 15
# with PostGIS, at http://localhost:1337/parse with the app id that the app's settings name
# (src/main/res/values/strings.xml). Installs what is missing first, then waits until it answers.
set -euo pipefail
cd "$(dirname "$0")"
APP_ID=dropme
URL=http://localhost:1337/parse

# Node.js 20 and npm come with the machine.
if [ ! -f /usr/share/postgresql/15/extension/postgis.control ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql-15 postgresql-15-postgis-3
fi
[ -x node_modules/.bin/parse-server ] || npm ci --no-audit --no-fund

[ -d /etc/postgresql/15/main ] || pg_createcluster 15 main
pg_ctlcluster 15 main start 2>/dev/null || true
until pg_isready -q; do sleep 1; done
psql_admin() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"; }
[ -n "$(psql_admin -c "SELECT 1 FROM pg_roles WHERE rolname = 'dropme'")" ] ||
    psql_admin -c "CREATE ROLE dropme LOGIN PASSWORD 'dropme'"
[ -n "$(psql_admin -c "SELECT 1 FROM pg_database WHERE datname = 'dropme'")" ] ||
    psql_admin -c "CREATE DATABASE dropme OWNER dropme"
psql_admin -d dropme -c "CREATE EXTENSION IF NOT EXISTS postgis"

if ! curl -sf "$URL/health" >/dev/null; then
    nohup node_modules/.bin/parse-server --appId "$APP_ID" --masterKey dropme-master \
        --databaseURI postgres://dropme:dropme@localhost:5432/dropme \
        --serverURL "$URL" --mountPath /parse --port 1337 \
        --allowClientClassCreation true > parse-server.log 2>&1 &
    for _ in $(seq 120); do
        curl -sf "$URL/health" >/dev/null && break
        sleep 1
    done
fi
curl -sf "$URL/health" >/dev/null || { cat parse-server.log; exit 1; }
echo "parse-server answers at $URL"
