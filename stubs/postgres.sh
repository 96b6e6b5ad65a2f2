#!/usr/bin/env bash
# Starts the local PostgreSQL 15 that stands in for the database servers the parts reach
# (the cloud server's data source, the EDB server): creates the cluster when absent, starts it,
# makes the login role and database for runs and tests, and loads the EDB stand-in catalog.
# Settings: PGHOST (localhost), PGPORT (5432), PGUSER/PGPASSWORD/PGDATABASE (renritor).
set -euo pipefail
PGPORT=${PGPORT:-5432}
PGUSER=${PGUSER:-renritor}
PGPASSWORD=${PGPASSWORD:-renritor}
PGDATABASE=${PGDATABASE:-renritor}
here=$(cd "$(dirname "$0")" && pwd)

if ! pg_lsclusters -h | awk '{print $1, $2}' | grep -q '^15 main$'; then
    pg_createcluster 15 main --port "$PGPORT"
fi
if ! pg_ctlcluster 15 main status >/dev/null 2>&1; then
    # a lock left by a server that did not stop names a PID another process may now hold
    rm -f "/var/run/postgresql/.s.PGSQL.$PGPORT" "/var/run/postgresql/.s.PGSQL.$PGPORT.lock"
    pg_ctlcluster 15 main start
fi
for _ in $(seq 1 30); do
    pg_isready -h localhost -p "$PGPORT" -q && break
    sleep 1
done
as_postgres() { runuser -u postgres -- psql -p "$PGPORT" -v ON_ERROR_STOP=1 -qtA "$@"; }
if [ "$(as_postgres -c "SELECT 1 FROM pg_roles WHERE rolname = '$PGUSER'")" != 1 ]; then
    as_postgres -c "CREATE ROLE \"$PGUSER\" LOGIN PASSWORD '$PGPASSWORD'"
fi
if [ "$(as_postgres -c "SELECT 1 FROM pg_database WHERE datname = '$PGDATABASE'")" != 1 ]; then
    as_postgres -c "CREATE DATABASE \"$PGDATABASE\" OWNER \"$PGUSER\""
fi
for sql in "$here"/src/main/resources/stubs/postgres/*.sql; do
    [ -e "$sql" ] && as_postgres -d "$PGDATABASE" -f "$sql"
done
echo "PostgreSQL ready on localhost:$PGPORT, database $PGDATABASE, user $PGUSER"
