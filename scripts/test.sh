#!/bin/bash
# Builds the application and runs the tests against a freshly loaded database and the stand-in
# for the outside services.
set -e
cd "$(dirname "$0")/.."
bash scripts/db.sh reset
bash scripts/standin.sh
mvn -B verify
