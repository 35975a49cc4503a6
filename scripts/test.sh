#!/bin/bash
# Builds the application and runs the tests against a freshly loaded database.
set -e
cd "$(dirname "$0")/.."
bash scripts/db.sh reset
mvn -B verify
