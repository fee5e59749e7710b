#!/usr/bin/env bash
# Starts the program: the server stand-in, then an activity (default the launcher HomeActivity) in
# Robolectric with the host setting pointed at the server; the screen goes to target/screen.png
# (the launcher's second tab to target/screen-tab2.png) and its texts are printed.
# Usage: bash start.sh [ActivityClass]   e.g. bash start.sh com.belnofen.downloadtools.ui.user.UserActivity
cd "$(dirname "$0")"
mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dstart.activity="${1:-}" \
  -DtrimStackTrace=false -Dsurefire.useFile=false -DredirectTestOutputToFile=false
