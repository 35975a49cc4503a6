#!/bin/bash
# Starts the project's own MariaDB (sql_mode=ORACLE) on 127.0.0.1:3307 with its data under .db/,
# installing Debian's MariaDB first when it is missing, and loads the schema and seed data into a
# new database.
#   scripts/db.sh          start it (and load the database if it is not there yet)
#   scripts/db.sh reset    start it, then drop the database and load it again
#   scripts/db.sh stop     stop it
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
DB_DIR=$ROOT/.db
SOCK=$DB_DIR/mysqld.sock
PORT=3307
SQL=$ROOT/src/main/resources/sql
client() { mariadb --protocol=socket -S "$SOCK" -uroot "$@"; }

if [ "$1" = stop ]; then
	[ -f "$DB_DIR/mysqld.pid" ] && kill "$(cat "$DB_DIR/mysqld.pid")" 2>/dev/null || true
	exit 0
fi

if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -qq
	apt-get install -y -qq mariadb-server mariadb-client >/dev/null
fi
export PATH=$PATH:/usr/sbin

if ! client -e "select 1" >/dev/null 2>&1; then
	if [ ! -d "$DB_DIR/data/mysql" ]; then
		mkdir -p "$DB_DIR/data"
		mariadb-install-db --user=root --datadir="$DB_DIR/data" --auth-root-authentication-method=socket >"$DB_DIR/install.log" 2>&1
	fi
	nohup mariadbd --no-defaults --user=root --datadir="$DB_DIR/data" --socket="$SOCK" \
		--pid-file="$DB_DIR/mysqld.pid" --bind-address=127.0.0.1 --port=$PORT \
		--sql-mode=ORACLE --character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci \
		--lower-case-table-names=1 --log-error="$DB_DIR/error.log" </dev/null >/dev/null 2>&1 &
	for i in $(seq 1 60); do
		client -e "select 1" >/dev/null 2>&1 && break
		sleep 1
	done
	client -e "select 1" >/dev/null || { cat "$DB_DIR/error.log"; exit 1; }
fi

if [ "$1" = reset ]; then
	client -e "DROP DATABASE IF EXISTS action"
fi
if ! client -e "use action" >/dev/null 2>&1; then
	client -e "CREATE DATABASE action CHARACTER SET utf8mb4;
		CREATE USER IF NOT EXISTS 'action'@'127.0.0.1' IDENTIFIED BY 'action';
		CREATE USER IF NOT EXISTS 'action'@'localhost' IDENTIFIED BY 'action';
		GRANT ALL ON action.* TO 'action'@'127.0.0.1';
		GRANT ALL ON action.* TO 'action'@'localhost';"
	client action < "$SQL/schema.sql"
	client action < "$SQL/seed.sql"
fi
